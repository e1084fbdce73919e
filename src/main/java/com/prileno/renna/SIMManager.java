/*
 * Reads SIM, device and network details from the Android TelephonyManager into a SimData snapshot
 * and turns its numeric codes into readable text. Callers obtain the shared SIMManager through
 * getInstance, pass a Context through with, and then call getSimData. All manager state (instance,
 * context, TelephonyManager and last snapshot) lives in static fields, so every call site shares
 * it. SimData holds the raw values, its parse methods map platform constants to labels, and
 * emailData and toString format six of them.
 */
package com.prileno.renna;

import android.content.Context;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

public class SIMManager {
	 /**
	  * Static, so the context and last snapshot set through any reference are seen through all
	  * others.
	  */
	 private static SIMManager instance = null;
	 /**
	  * Holds the application context given to with; getSimData dereferences it, so it must be set
	  * before that call.
	  */
	 private static Context context = null;
	 private static TelephonyManager mTelephonyManager = null;
	 private static SimData mSimData = null;
	 /**
	  * Private, so instances come only from getInstance.
	  */
	 private SIMManager(){}
	 
	 /**
	  * Mutable value holder filled field by field by getSimData. It does no validation, so string
	  * fields hold whatever the platform returned, including null.
	  */
	 public static class SimData{
	 		private int simState;
	 		private int phoneType;
	 		private String phoneNumber;
	 		private String deviceId;
	 		private String simOperatorName;
	 		private String subscriberId;
	 		private String simOperator;
	 		private String simCountryISO;
	 		
	 		private int dataActivity;
	 		private int dataState;
	 		
	 		private boolean isNetworkRoaming;
	 		private int networkType;
	 		private String networkOperator;
	 		private String networkOperatorName;
	 		private String networkCountryISO;
	 		
			public int getSimState() {
				return simState;
			}
			public void setSimState(int simState) {
				this.simState = simState;
			}
			
			public int getPhoneType() {
				return phoneType;
			}
			public void setPhoneType(int phoneType) {
				this.phoneType = phoneType;
			}
			
			public String getPhoneNumber() {
				return phoneNumber;
			}
			public void setPhoneNumber(String phoneNumber) {
				this.phoneNumber = phoneNumber;
			}
			
			
			public String getDeviceId() {
				return deviceId;
			}
			public void setDeviceId(String deviceId) {
				this.deviceId = deviceId;
			}
			
			public String getSimOperatorName() {
				return simOperatorName;
			}
			public void setSimOperatorName(String simOperatorName) {
				this.simOperatorName = simOperatorName;
			}
			
			public String getSubscriberId() {
				return subscriberId;
			}
			public void setSubscriberId(String subscriberId) {
				this.subscriberId = subscriberId;
			}
			
			public String getSimOperator() {
				return simOperator;
			}
			public void setSimOperator(String simOperator) {
				this.simOperator = simOperator;
			}
			
			
			public String getSimCountryISO() {
				return simCountryISO;
			}
			public void setSimCountryISO(String simCountryISO) {
				this.simCountryISO = simCountryISO;
			}
			
			
			public int getDataActivity() {
				return dataActivity;
			}
			public void setDataActivity(int dataActivity) {
				this.dataActivity = dataActivity;
			}
			
			
			public int getDataState() {
				return dataState;
			}
			public void setDataState(int dataState) {
				this.dataState = dataState;
			}
			
			
			public boolean isNetworkRoaming() {
				return isNetworkRoaming;
			}
			public void setNetworkRoaming(boolean isNetworkRoaming) {
				this.isNetworkRoaming = isNetworkRoaming;
			}
			
			
			public int getNetworkType() {
				return networkType;
			}
			public void setNetworkType(int networkType) {
				this.networkType = networkType;
			}
			
			
			public String getNetworkOperator() {
				return networkOperator;
			}
			public void setNetworkOperator(String networkOperator) {
				this.networkOperator = networkOperator;
			}
			
			
			public String getNetworkOperatorName() {
				return networkOperatorName;
			}
			public void setNetworkOperatorName(String networkOperatorName) {
				this.networkOperatorName = networkOperatorName;
			}
			public String getNetworkCountryISO() {
				return networkCountryISO;
			}
			public void setNetworkCountryISO(String networkCountryISO) {
				this.networkCountryISO = networkCountryISO;
			}
			
		/**
		 * Maps phoneType to a short label; the default branch also yields NONE, so an unlisted
		 * code reads the same as PHONE_TYPE_NONE.
		 */
		public String parsePhoneType(){
				String pType;
				switch(this.phoneType){
					case TelephonyManager.PHONE_TYPE_NONE:
						pType = "NONE";
						break;
					case TelephonyManager.PHONE_TYPE_GSM:
						pType = "GSM";
						break;
					case TelephonyManager.PHONE_TYPE_CDMA:
						pType = "CDMA";
						break;
					case TelephonyManager.PHONE_TYPE_SIP:
						pType = "SIP";
						break;
					default:
						pType = "NONE";
						break;
				}
				
				return pType;
			}
		
		/**
		 * Same mapping pattern for simState; any value outside the six cases falls to UNKNOWN,
		 * matching SIM_STATE_UNKNOWN.
		 */
		public String parseSimState(){
			String sState;
			switch(this.simState){
				case TelephonyManager.SIM_STATE_UNKNOWN:
					sState = "UNKNOWN";
					break;
				case TelephonyManager.SIM_STATE_ABSENT:
					sState = "ABSENT";
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					sState = "PIN REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					 sState = "PUK REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					sState = "NETWORK LOCKED";
					break;
				case TelephonyManager.SIM_STATE_READY:
					sState = "READY";
					break;
				default:
					sState = "UNKNOWN";
					break;
				}
			return sState;
		}
		
		/**
		 * Builds a sentence rather than a short label. For example, networkType equal to
		 * NETWORK_TYPE_HSPAP gives Current network is HSPA+, while any code not listed gets the
		 * same text as NETWORK_TYPE_UNKNOWN.
		 */
		public String parseNetworkType(){
			String nType;
			switch(this.networkType){
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					nType =  "Network type is unknown";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					nType = "Current network is GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					nType = "Current network is EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					nType = "Current network is UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					nType = "Current network is CDMA: Either IS95A or IS95B";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					nType = "Current network is EVDO revision 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					nType = "Current network is EVDO revision A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					nType = "Current network is 1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					nType = "Current network is HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					nType = "Current network is HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					nType = "Current network is HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					nType = "Current network is iDen";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					nType = "Current network is EVDO revision B";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					nType = "Current network is LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					nType = "Current network is eHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					nType = "Current network is HSPA+";
					break;
				default:
					nType = "Network type is unknown";
					break;
					
			}
			
			return nType;
		}
		
		
		/**
		 * Unlisted activity codes default to the no-traffic text, so they read the same as
		 * DATA_ACTIVITY_NONE.
		 */
		public String parseDataActivity(){
			
			 String dActivity;
				switch(this.dataActivity){
					case TelephonyManager.DATA_ACTIVITY_NONE:
						dActivity = "Data connection activity: No traffic.";
						break;
					case TelephonyManager.DATA_ACTIVITY_IN:
						dActivity = "Data connection activity: Currently receiving IP PPP traffic.";
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						dActivity = "Data connection activity: Currently sending IP PPP traffic.";
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						dActivity = "Data connection activity: Currently both sending and receiving IP PPP traffic.";
						break;
					case TelephonyManager.DATA_ACTIVITY_DORMANT:
						dActivity = "Data connection is active, but physical link is down";
						break;
					default:
						dActivity = "Data connection activity: No traffic.";
						break;
				}
			return dActivity;
		}
		
		
		/**
		 * Unlike the other parse methods, the default here is the bare word UNKNOWN rather than
		 * the text of a listed case.
		 */
		public String parseDataState(){
			
			String dState;
				switch(this.dataState){
					case TelephonyManager.DATA_DISCONNECTED:
						dState = "Data connection state: Disconnected.";
						break;
					case TelephonyManager.DATA_CONNECTING:
						dState = "Data connection state: Currently setting up a data connection.";
						break;
					case TelephonyManager.DATA_CONNECTED:
						dState = "Data connection state: Connected.";
						break;
					case TelephonyManager.DATA_SUSPENDED:
						dState = "Data connection state: Suspended.";
						break;
					default:
						dState = "UNKNOWN";
						break;
				}
			return dState;
		}
		
			
			/**
			 * Formats the same six fields as toString, without the header and trailing newline;
			 * string concatenation writes a null field as the text null.
			 */
			public String emailData(){
				return "\n-> simState: " + parseSimState() +
						"\n-> phoneType: " + parsePhoneType() + 
						"\n-> MSISDN: " + this.phoneNumber +
						"\n-> IMEI: " + this.deviceId +
						"\n-> IMSI: " + this.subscriberId +
						"\n-> simOperatorName: " + this.simOperatorName;
				} 
			
			
			
		    /**
		     * Applies whenever a SimData is concatenated into a string; the data and network
		     * fields are left out and are reachable only through their getters and parse methods.
		     */
		    @Override
		    public String toString(){
		    return "===SIM Data Output===" +
					"\n\n-> simState: " + parseSimState() +
					"\n-> phoneType: " + parsePhoneType() + 
					"\n-> MSISDN: " + this.phoneNumber +
					"\n-> IMEI: " + this.deviceId +
					"\n-> IMSI: " + this.subscriberId +
					"\n-> simOperatorName: " + this.simOperatorName + "\n";
		    }   
	 }
	 
	
	 
	 
	 /**
	  * Creates the instance lazily on the first call and returns the same one afterwards. It does
	  * not set the context, so with must follow before getSimData.
	  */
	 public static final SIMManager getInstance(){
	         if(instance==null){
	            instance = new SIMManager();
	        }
	        return instance;
	    }
	 
	 /**
	  * Stores the application context rather than the one passed, so the static field does not
	  * hold on to a shorter-lived context. The assignment happens before the null check. Because
	  * instances come only from getInstance, which sets instance, the check passes whenever with
	  * is reached through it; for example, SIMManager.getInstance().with(ctx) returns that same
	  * instance.
	  */
	 public SIMManager with(Context context){
	        SIMManager.context = context.getApplicationContext();

	        if (instance != null)
	            return instance;
	        else 
	            throw new RuntimeException(TelephonyManager.class.getName() + ".Make sure you have included " 
	                                                                        + Telephony.Sms.Intents.SMS_RECEIVED_ACTION 
	                                                                        + " permission in manifest.");
	      
	    }
	
	    /**
	     * Queries the platform afresh on each call and builds a new SimData, so a snapshot already
	     * returned is not changed by later calls. If with was never called, context is null and
	     * this line throws NullPointerException.
	     */
	    public SimData getSimData(){
	    	mTelephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	mSimData = new SimData();
	    	
	    		// Each value is read once and copied into the snapshot; the order of reads does
	    		// not change the result, since each setter writes only its own field.
	    		int simState = mTelephonyManager.getSimState();
	    		mSimData.setSimState(simState);
	    		
	    		int phoneType = mTelephonyManager.getPhoneType();
	    		mSimData.setPhoneType(phoneType);
	    		
	    		// The platform may return null here when the number is unknown, which then shows
	    		// as null in emailData and toString.
	    		String phoneNumber = mTelephonyManager.getLine1Number();
	    		mSimData.setPhoneNumber(phoneNumber);
	    		
	    		String deviceId = mTelephonyManager.getDeviceId();
	    		mSimData.setDeviceId(deviceId);
	    		
	    		String simOperatorName = mTelephonyManager.getSimOperatorName();
	    		mSimData.setSimOperatorName(simOperatorName);
	    		
	    		String simOperator = mTelephonyManager.getSimOperator();
	    		mSimData.setSimOperator(simOperator);
	    		
	    		String simCountryISO = mTelephonyManager.getSimCountryIso();
	    		mSimData.setSimCountryISO(simCountryISO);
	    		
	    		String subscriberId = mTelephonyManager.getSubscriberId();
	    		mSimData.setSubscriberId(subscriberId);
	    		
	    		int dataActivity = mTelephonyManager.getDataActivity();
	    		mSimData.setDataActivity(dataActivity);
	    		
	    		int dataState = mTelephonyManager.getDataState();
	    		mSimData.setDataState(dataState);
	    		
	    		String networkCountryISO = mTelephonyManager.getNetworkCountryIso();
	    		mSimData.setNetworkCountryISO(networkCountryISO);
	    		
	    		boolean isNetworkRoaming = mTelephonyManager.isNetworkRoaming();
	    		mSimData.setNetworkRoaming(isNetworkRoaming);
	    		
	    		int networkType = mTelephonyManager.getNetworkType();
	    		mSimData.setNetworkType(networkType);
	    		
	    		String networkOperatorName = mTelephonyManager.getNetworkOperatorName();
	    		mSimData.setNetworkOperatorName(networkOperatorName);
	    		
	    		String networkOperator = mTelephonyManager.getNetworkOperator();
	    		mSimData.setNetworkOperator(networkOperator);
	    		
	    		// The same object also stays in mSimData until the next call replaces it.
	    		return mSimData;
	    		
	    }
	
}
