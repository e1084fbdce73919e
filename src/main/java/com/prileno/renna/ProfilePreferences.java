package com.prileno.renna;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores provisioning settings in one private preferences file, with one key per setting. Getters
 * return "", false or -1 when a key was never written.
 */
public class ProfilePreferences {
	private static final String MY_PREFS_NAME = "com.prileno.renna.profilepreferences";
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	private static ProfilePreferences instance = null;
	
	/**
	 * Only the context passed on the first getInstance call is used. The editor is created once
	 * and shared by every setter.
	 */
	private ProfilePreferences(Context context) {
		prefs = context.getSharedPreferences(MY_PREFS_NAME,Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static synchronized ProfilePreferences getInstance(Context context) {
		if (instance == null)  {
			instance = new ProfilePreferences(context);
		}
		return instance;
	}
	
	/**
	 * Every setter writes to disk synchronously before it returns, so setters block the calling
	 * thread.
	 */
	private void commit() {
		editor.commit();
	}

	public void setProfileDate(String value) {
		doUpdate("_profileDate", value);
	}
	
	/*
	 * Sets the domain
	 */
	public void setDomain(String value)   {
		doUpdate("_domain", value);
	}
	
	/*
	 * Sets the STUN server
	 */
	public void setStunServer(String value)   {
		doUpdate("_stun", value);
	}
	
	/*
	 * Sets the registration url for phones
	 */
	public void setRegisterPhoneUrl(String value)   {
		doUpdate("_registerPhone", value);
	}
	
	/*
	 * Sets the info URL
	 */
	public void setInfoUrl(String value)   {
		doUpdate("_info", value);
	}
	
	/*
	 * Sets the balance URL
	 */
	public void setBalanceUrl(String value)   {
		doUpdate("_balance", value);		
	}
	
	/*
	 * Sets the bundle balance URL
	 */
	public void setBundleBalanceUrl(String value)   {
		doUpdate("_bundleBalance", value);		
	}
	
	/*
	 * Sets the bundle purchase URL
	 */
	public void setBundlePurchaseUrl(String value)   {
		doUpdate("_bundlePurchase", value);		
	}
	
	/*
	 * Sets the account authentication URL
	 */
	public void setAuthenticateAccountUrl(String value)   {
		doUpdate("_authenticateAccount", value);
	}
	
	
	/*
	 * Sets whether a random port is used
	 */
	public void useRandomPort(boolean value)   {
		doUpdate("_useRandomPort", value);
	}
	
	/*
	 * Sets the SIP port
	 */
	public void setSipPort(int value)   {
		doUpdate("_sipPort", value);
	}
	
	
	/*
	 * Sets whether wifi only is enabled
	 */
	public void wifiOnlyEnabled(boolean value)   {
		doUpdate("_wifiOnly", value);
	}
	
	/*
	 * Sets whether the outbound proxy is enabled
	 */
	public void outBoundProxyEnabled(boolean value)   {
		doUpdate("_outBoundProxy", value);
	}
	
	/*
	 * Sets the proxy
	 */
	public void setProxy(String value)   {
		doUpdate("_proxy", value);
	}
	
	
	/*
	 * Sets the country code
	 */
	public void setCountryCode(String value)   {
		doUpdate("_countryCode", value);
	}
	
	/*
	 * Sets the country code pattern
	 */
	public void setCountryPattern(String value)   {
		doUpdate("_countryPattern", value);
	}
	
	
	/*
	 * Sets the transport
	 */
	public void setTransport(String value)   {
		doUpdate("_transport", value);
	}
	
	
	
	/**
	 * Each overload writes a single key and commits at once. Because of this, a sequence of
	 * setters is not applied as one atomic batch.
	 */
	private void doUpdate(String parameter, String value)  {
		editor.putString(parameter, value);
		commit();
	}
	
	private void doUpdate(String parameter, int value)  {
		editor.putInt(parameter, value);
		commit();
	}
	
	private void doUpdate(String parameter, float value)  {
		editor.putFloat(parameter, value);
		commit();
	}
	
	private void doUpdate(String parameter, long value)  {
		editor.putLong(parameter, value);
		commit();
	}
	
	private void doUpdate(String parameter, boolean value)  {
		editor.putBoolean(parameter, value);
		commit();
	}
	

	/**
	 * The contains check makes a missing key read as "", the same value as a stored empty string.
	 */
	public String getProfileDate() {
		String date = "";
		if(prefs.contains("_profileDate"))
			date = prefs.getString("_profileDate", "");
		return date;
	}
	
	/*
	 * Returns the domain
	 */
	public String getDomain()   {
		String domain = "";
		if(prefs.contains("_domain"))
			domain = prefs.getString("_domain", "");
		return domain;
	}
	
	/*
	 * Returns the Stun Server
	 */
	public String getStunServer()   {
		String stun = "";
		if(prefs.contains("_stun"))
			stun = prefs.getString("_stun", "");
		return stun;
	}
	
	
	/*
	 * Returns the url for registering Mobile Phones
	 */
	public String getRegisterPhoneUrl()   {
		String url = "";
		if(prefs.contains("_registerPhone"))
			url = prefs.getString("_registerPhone", "");
		return url;
	}
	
	
	/*
	 * Returns the info url
	 */
	public String getInfoUrl()   {
		String url = "";
		if(prefs.contains("_info"))
			url = prefs.getString("_info", "");
		return url;
	}
	
	
	/*
	 * Returns the balance url
	 */
	public String getBalanceUrl()  {
		String url = "";
		if(prefs.contains("_balance"))
			url = prefs.getString("_balance", "");
		return url;
	}
	
	
	/*
	 * Returns the bundle balance url
	 */
	public String getBundleBalanceUrl()  {
		String url = "";
		if(prefs.contains("_bundleBalance"))
			url = prefs.getString("_bundleBalance", "");
		return url;
	}
	
	
	/*
	 * Returns the bundle purchase url
	 */
	public String getBundlePurchaseUrl()  {
		String url = "";
		if(prefs.contains("_bundlePurchase"))
			url = prefs.getString("_bundlePurchase", "");
		return url;
	}
	
	/*
	 * Returns the account authentication url
	 */
	public String getAuthenticateAccountUrl()   {
		String url = "";
		if(prefs.contains("_authenticateAccount"))
			url = prefs.getString("_authenticateAccount", "");
		return url;
	}
	
	
		
	/*
	 * checks if user wants to register with random port
	 */
	public boolean isUsingRandomPort()   {
		boolean useRandomPort = false;
		if(prefs.contains("_useRandomPort"))
			useRandomPort = prefs.getBoolean("_useRandomPort", false);
		return useRandomPort;
	}
	
	/*
	 * Returns the stored SIP port, or -1 if none is stored
	 */
	public int getSipPort()   {
		// -1 means no port has been stored. Callers must tell it apart from a real port number.
		int sipPort = -1;
		if(prefs.contains("_sipPort"))
			sipPort = prefs.getInt("_sipPort", -1);
		return sipPort;
	}
	
	
	
	
	/*
	 * checks if wifi only is enabled
	 */
	public boolean wifiOnlyEnabled()   {
		boolean wifiOnly = false;
		if(prefs.contains("_wifiOnly"))
			wifiOnly = prefs.getBoolean("_wifiOnly", false);
		return wifiOnly;
	}
	
	/*
	 * checks whether user wants to add an outbound proxy
	 */
	public boolean outBoundProxyEnabled()   {
		boolean outbound = false;
		if(prefs.contains("_outBoundProxy"))
			outbound = prefs.getBoolean("_outBoundProxy", false);
		return outbound;
	}
	

	
	/*
	 * returns the stored proxy
	 */
	public  String getProxy()   {
		String proxy = "";
		if(prefs.contains("_proxy"))
			proxy = prefs.getString("_proxy", "");
		return proxy;
	}
	
	/*
	 * returns the stored Country Code
	 */
	public  String getCountryCode()   {
		String countryCode = "";
		if(prefs.contains("_countryCode"))
			countryCode = prefs.getString("_countryCode", "");
		return countryCode;
	}
	
	/*
	 * returns the stored Country Code Pattern
	 */
	public  String getCountryPattern()   {
		String countryPattern = "";
		if(prefs.contains("_countryPattern"))
			countryPattern = prefs.getString("_countryPattern", "");
		return countryPattern;
	}
	/*
	 * returns the transport
	 */
	public String getTransport()   {
		// When no transport has been stored this returns "", not "UDP". The "UDP" argument only
		// comes into play after contains has already found the key.
		String transport = "";
		if(prefs.contains("_transport"))
			transport = prefs.getString("_transport", "UDP");
		return transport;
	}
}
