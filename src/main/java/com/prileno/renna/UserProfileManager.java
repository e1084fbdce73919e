/*
 * Fetches a provisioning profile for the first SIP account from a remote JSON service and applies
 * it to the app's stored and live VoIP settings. fetchRemoteProfile posts a runnable that starts a
 * GetProfile task. The task's background step checks Wi-Fi and registration, sends a GET with
 * client, OS and username parameters, and parses the reply into a HoldProfileData added to the
 * shared _provProfile list. Back on the main thread, the task either saves the first entry into
 * ProfilePreferences and pushes domain, STUN, port, Wi-Fi-only and codec settings into Linphone,
 * or reposts itself after ten seconds. The public getters read back from ProfilePreferences, and
 * getInstance(Context) must run before the no-argument getInstance or any fetch.
 */
package com.prileno.renna;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

public class UserProfileManager {
	
	/**
	 * Created only by getInstance(Context). The static context is replaced on every such call, and
	 * GetProfile uses it to read its string resources.
	 */
	private static UserProfileManager instance = null;
    private static Context context;
	
	/**
	 * JSON keys of the service reply. The indented keys are read from the nested object named by
	 * the key above them: url, country, or each audioCodecs element.
	 */
	private static final String TAG_PROFILE = "profile";
	private static final String TAG_DOMAIN = "domain";
	private static final String TAG_STUN = "stun";
	private static final String TAG_URL = "url";
		private static final String TAG_REGISTER_PHONE = "registerPhone";
		private static final String TAG_INFO = "info";
		private static final String TAG_BALANCE = "balance";
		private static final String TAG_BUNDLE_BALANCE = "bundleBalance";
		private static final String TAG_BUNDLE_PURCHASE = "bundlePurchase";
	private static final String TAG_USE_RANDOM_PORT = "useRandomPort";
	private static final String TAG_SIP_PORT = "sipPort";
	private static final String TAG_WIFI_ONLY = "wifiOnly";
	private static final String TAG_COUNTRY = "country";
		private static final String TAG_COUNTRY_CODE = "countryCode";
		private static final String TAG_COUNTRY_PATTERN = "countryPattern";
		private static final String TAG_AUDIO_CODECS = "audioCodecs";
			private static final String TAG_CODEC_MIME = "mime";
			private static final String TAG_CODEC_RATE = "rate";
	
	/**
	 * Parsed profiles. fetchRemoteProfile replaces the list, the background task appends to it,
	 * and saveProfilePreferences reads only index 0; retries reuse the same list without resetting
	 * it.
	 */
	ArrayList<HoldProfileData> _provProfile;
	ProfilePreferences ppref = null;
	
	/**
	 * Delay in ms before a failed or empty fetch is retried: 10 * 1000 = 10 s.
	 */
	private final int reconnectIn = 10*1000;
	private boolean requireFetch = false;
	private long fetchAfter = 10*60*1000;
	private long currentMin = 0;
			
	private volatile boolean refreshRegister = false;
	/**
	 * Set when a task starts and cleared only after a successful save, so it stays true through
	 * every retry.
	 */
	private volatile boolean isFetchProcessStarted = false;
	/**
	 * Only the first configured account is checked, updated and sent as the username.
	 */
	private static final int accountIndex = 0;
	private LinphonePreferences mPrefs;
	
	static final boolean isInstanciated() {
		return instance != null;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance. Each call replaces the
	 * stored context even when the instance already exists, but ProfilePreferences is built only
	 * with the context from the first call.
	 */
	public static final synchronized UserProfileManager getInstance(Context _context) {
		context = _context;
		if (instance == null) {
			instance = new UserProfileManager(_context);
		}		
		return instance;
	}
	
	/**
	 * Throws instead of creating an instance, because building one needs a context.
	 */
	public static final synchronized UserProfileManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("ProfileManager not initialized yet =OR= accessed without providing context");
		}		
		return instance;
	}
	
	private UserProfileManager(Context _context) {	
		mPrefs = LinphonePreferences.instance();
		ppref = ProfilePreferences.getInstance(_context);		
	}
	
	public boolean isFetchProcessStarted() {
		return isFetchProcessStarted;
	}
	
	/**
	 * Starts a fresh fetch cycle and drops entries from any earlier one. new Handler() binds to
	 * the calling thread's Looper, so this must be called on a thread that has one.
	 */
	public synchronized void fetchRemoteProfile() {
		_provProfile = new ArrayList<HoldProfileData>();
		requireFetch = true;
		
		Log.i("ProvisioningProfile", " <<< Fetching User Remote Profile >>>");
		
		if(requireFetch) {
			new Handler().post(fetchProfile);
		} else {
			long fetchLater = fetchAfter - currentMin;
			
			Log.i("ProvisioningProfile", "Prov Profile will be fetched after " + Long.toString((fetchAfter - currentMin) / 60000) + " minutes.");
			new Handler().postDelayed(fetchProfile, fetchLater);
		}
	}
	
	/**
	 * With a null or empty list nothing is written. inspectRefreshRegister runs after all the
	 * ProfilePreferences writes because it reads its values back from there; calling it earlier
	 * would apply the previous profile.
	 */
	private void saveProfilePreferences() {		
		if (_provProfile != null && _provProfile.size() > 0) {
			HoldProfileData hpd = _provProfile.get(0);
			
			ppref.setProfileDate(getCurrentDate());
			ppref.setDomain(hpd.getDomain());
			ppref.setStunServer(hpd.getStun());
			ppref.setRegisterPhoneUrl(hpd.getUrlRegisterPhone());
			ppref.setInfoUrl(hpd.getUrlInfo());
			ppref.setBalanceUrl(hpd.getUrlBalance());
			ppref.setBundleBalanceUrl(hpd.getUrlBundleBalance());
			ppref.setBundlePurchaseUrl(hpd.getUrlBundlePurchase());
			ppref.useRandomPort(hpd.getUseRandomPort());
			ppref.setSipPort(hpd.getSipPort());
			ppref.wifiOnlyEnabled(hpd.getWifiOnly());
			ppref.setCountryCode(hpd.getCountryCode());
			ppref.setCountryPattern(hpd.getCountryPattern());
	
			inspectRefreshRegister();
			configureAudioCodecs(hpd.getAudioCodecs());
		}
	}

private static final String[] linphoneSupportedAudioCodecs = new String[] {
    "opus/48000 Hz",
    "SILK/8000 Hz",
    "SILK/12000 Hz",
    "SILK/16000 Hz",
    "SILK/24000 Hz",
    "speex/8000 Hz",
    "speex/16000 Hz",
    "speex/32000 Hz",
    "PCMU/8000 Hz",
    "PCMA/8000 Hz",
    "GSM/8000 Hz",
    "G722/8000 Hz",
    "iLBC/8000 Hz",
    "AAC-ELD/16000 Hz",
    "AAC-ELD/22050 Hz",
    "AAC-ELD/32000 Hz",
    "AAC-ELD/44100 Hz",
    "AAC-ELD/48000 Hz",
    "iSAC/16000 Hz",
    "L16/44100 Hz",
};	
	/**
	 * A null or empty codec list leaves every payload type as it is. Otherwise, each codec the
	 * core offers is enabled only if the profile lists the same mime (case-sensitive) with a
	 * matching rate, and is disabled if not. Example: with entries opus/48000 and PCMU/8000, opus
	 * at 48000 and PCMU at 8000 are enabled, while speex at 16000 and opus at any other rate are
	 * disabled.
	 */
	private void configureAudioCodecs(ArrayList<AudioCodec> codecs) {
		if (codecs != null && codecs.size() > 0) {
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null) {
				return;
			}
		    for (final PayloadType pt : lc.getAudioCodecs()) {
		    	boolean enable = false;
		    	if (pt.getMime().equals("mpeg4-generic") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	            {
		    		// mpeg4-generic stays disabled below API 16
	            }
		    	else // check in provisioning data
		    	{
		    		// A same-mime entry with the wrong rate does not end the scan, so a later
		    		// entry with the right rate can still enable the codec. The break stops at the
		    		// first full match.
		    		for (AudioCodec ac: codecs) {
		    			if (ac.getMime().equals(pt.getMime())) {
		    				// The rate is compared as text against the integer rate, so the
		    				// profile must hold exactly "48000"; "48000.0" would not match.
		    				if (!ac.getRate().equals(Integer.toString(pt.getRate())))
		    					enable = false;
		    				else {
		    					enable = true;
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	
		    	// A failure on one payload type is only logged, and the loop goes on with the
		    	// rest.
		    	try {
		    		Log.i("ProvisioningProfile", "<configure audio codec>   " + pt.getMime() + " / " + pt.getRate() + " --- " + enable);
					lc.enablePayloadType(pt, enable);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
		    }
		}
	}
	
	/**
	 * Returns true only for "true" or "1", case-sensitive. Any other text, such as "TRUE" or
	 * "yes", gives false, and a null value throws NullPointerException.
	 */
	public static boolean stringToBool(String value) {
		boolean result = false;
		
		if (value.equals("true") || value.equals("1"))
			result = true;
		if (value.equals("false") || value.equals("0"))
			result = false;
		
		return result;
	}
	
	public static String boolToString(boolean value) {
		String result = "false";
		if (value)
			result = "true";
		
		return result;
	}
	
	/**
	 * Copies the saved profile into Linphone's settings for account index 0. Only a changed domain
	 * triggers a re-register; STUN, port and Wi-Fi-only changes are written without one.
	 */
	private void inspectRefreshRegister() {
		// Domain and STUN are applied only when an account exists and the profile value is
		// non-empty, so a missing value never clears the current one.
		if (mPrefs.getAccountCount() > 0) {
			if (!TextUtils.isEmpty(ppref.getDomain())) {
				if (!mPrefs.getAccountDomain(accountIndex).equals(ppref.getDomain())) {
					mPrefs.setAccountDomain(accountIndex, ppref.getDomain());
					refreshRegister = true;
				}				
			}
			
			if (!TextUtils.isEmpty(ppref.getStunServer())) {
				mPrefs.setStunServer(ppref.getStunServer());
			}
		}

		// A random port is recorded with SIP port -1. Otherwise the profile's port is written, and
		// the parser leaves that at -1 when the reply has no sipPort.
		if (ppref.isUsingRandomPort()) {
			mPrefs.useRandomPort(true);
			mPrefs.setSipPort(-1);
		} else {
			mPrefs.useRandomPort(false);
			mPrefs.setSipPort(ppref.getSipPort());
		}
		
		mPrefs.setWifiOnlyEnabled(ppref.wifiOnlyEnabled());
		// The flag is cleared after the refresh, so a later call re-registers only if the domain
		// changes again.
		if (refreshRegister) {
			LinphoneManager.getLc().refreshRegisters();
			refreshRegister = false;
		}
	}
	
	private void logProfilePreferences() {
		Log.i("ProvisioningProfile", ">>>---------- Start Provisioning Profile ----------<<<");
		Log.i("ProvisioningProfile", "<Profile Date>" + ppref.getProfileDate());
		Log.i("ProvisioningProfile", "<Domain>" + ppref.getDomain());
		Log.i("ProvisioningProfile", "<Stun Server>" + ppref.getStunServer());
		Log.i("ProvisioningProfile", "<Register Phone Url>" + ppref.getRegisterPhoneUrl());
		Log.i("ProvisioningProfile", "<Info Url>" + ppref.getInfoUrl());
		Log.i("ProvisioningProfile", "<Balance Url>" + ppref.getBalanceUrl());
		Log.i("ProvisioningProfile", "<Bundle Balance Url>" + ppref.getBundleBalanceUrl());
		Log.i("ProvisioningProfile", "<Bundle Purchase Url>" + ppref.getBundlePurchaseUrl());
		Log.i("ProvisioningProfile", "<Country Code>" + ppref.getCountryCode());
		Log.i("ProvisioningProfile", "<Country Pattern>" + ppref.getCountryPattern());
		Log.i("ProvisioningProfile", ">>>---------- End Provisioning Profile ----------<<<");
	}
	
	/**
	 * These getters read ProfilePreferences rather than the in-memory list, so they return the
	 * values saved by the last successful fetch.
	 */
	public String getProfileDate() {
		return ppref.getProfileDate();
	}
	
	public String getDomain() {
		return ppref.getDomain();
	}
	
	public String getStun() {
		return ppref.getStunServer();
	}
	
	public String getRegisterPhoneUrl() {
		return ppref.getRegisterPhoneUrl();
	}
	
	public String getInfoUrl() {
		return ppref.getInfoUrl();
	}
	
	public String getBalanceUrl() {
		return ppref.getBalanceUrl();
	}
	
	public String getBundleBalanceUrl() {
		return ppref.getBundleBalanceUrl();
	}
	
	public String getBundlePurchaseUrl() {
		return ppref.getBundlePurchaseUrl();
	}
	
	public boolean isUsingRandomPort() {
		return ppref.isUsingRandomPort();
	}
	
	public int getSipPort() {
		return ppref.getSipPort();
	}
	
	public boolean wifiOnlyEnabled() {
		return ppref.wifiOnlyEnabled();
	}
	
	public String getCountryCode() {
		return ppref.getCountryCode();
	}
	
	public String getCountryPattern() {
		return ppref.getCountryPattern();
	}
	
	/**
	 * Runs one fetch attempt: the callbacks run on the main thread and doInBackground on a worker
	 * thread. A null or empty result schedules a new GetProfile after reconnectIn, so attempts
	 * repeat every 10 s until a profile is saved.
	 */
	private class GetProfile extends AsyncTask<Void, Void, ArrayList<HoldProfileData>> {
		
		public GetProfile() {
			
		}
		
		@Override
		protected void onPreExecute() {			
			isFetchProcessStarted = true;
		}
		
		@Override
		protected ArrayList<HoldProfileData> doInBackground(Void...args) {			
			// Missing LinphoneManager, Wi-Fi, account or registration each return null, which
			// makes onPostExecute retry.
			if(LinphoneManager.isInstanciated()) {
				if (!LinphoneManager.getInstance().isWifiConnected()) {
					Log.i("ProvisioningProfile", ">  wifi not connected");
					return null;
				}
				
				try {
					if (mPrefs.getAccountCount() == 0 || !LinphoneManager.getInstance().isUserRegistered()) {
						Log.i("ProvisioningProfile", ">  account not configured yet...");
						return null;
					}
				} catch(Exception e) {
					e.printStackTrace();
					return null;
				}
				
				ServiceHandler sh = new ServiceHandler();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The query parameters are client, OS and the first account's username. The keys
				// and fixed values come from string resources.
				params.add(new BasicNameValuePair(context.getString(R.string.profile_arg_client_key), context.getString(R.string.profile_arg_client)));
				params.add(new BasicNameValuePair(context.getString(R.string.profile_arg_os_key), context.getString(R.string.profile_arg_os)));
				params.add(new BasicNameValuePair(context.getString(R.string.profile_arg_username_key), mPrefs.getAccountUsername(accountIndex)));
				
				// A null reply falls through to the error log below and returns null.
				String jsonStr = sh.makeServiceCall(context.getString(R.string.profile_arg_url), ServiceHandler.GET, params);
				
				Log.i("ProvisioningProfile", "> " + jsonStr);
		        
		        if (jsonStr != null) {
		            try {
		            	JSONObject jsonObj = new JSONObject(jsonStr);

		                // A reply without a profile key adds nothing. The still-empty list is then
		                // returned and onPostExecute treats it as a failure.
		                if (jsonObj != null && jsonObj.length() > 0 && jsonObj.has(TAG_PROFILE)) {	                	
		                	String
		                		domain = null,
		                		stun = null,
		        					register_phone = null,
		        					info = null,
		        					balance = null,
		        					bundle_balance = null,
		        					bundle_purchase = null,
		                		country_code = null,
                				country_pattern = null;
		                	
		                	boolean 
		                		use_random_port = true,
		                		wifi_only = false;
		                	
		                	int	sip_port = -1;
		                	
		                	// Each optional key is copied only if present. Absent keys keep the
		                	// HoldProfileData defaults: random port on, Wi-Fi-only off, port -1,
		                	// strings and codecs null.
		                	HoldProfileData hpd = new HoldProfileData();
		                	
		                	JSONObject profile = jsonObj.getJSONObject(TAG_PROFILE);
		                	if (profile.has(TAG_DOMAIN)) {		                		
		    	                domain = profile.getString(TAG_DOMAIN);
		    	                hpd.setDomain(domain);
		                	}
		    	            
		    	            if (profile.has(TAG_STUN)) {	    	                
		    	                stun = profile.getString(TAG_STUN);
		    	                hpd.setStun(stun);
		    	            }	
		    	            
		    	            // An empty url object is skipped just like a missing one.
		    	            if (profile.has(TAG_URL)) {
		    	            	JSONObject url = profile.getJSONObject(TAG_URL);
		    	            	
		    	            	if (url != null && url.length() > 0) {
		    	            		if (url.has(TAG_REGISTER_PHONE)) {
		    	            			register_phone = url.getString(TAG_REGISTER_PHONE);
		    	            			hpd.setUrlRegisterPhone(register_phone);
		    	            		}
		    	            		
		    	            		if (url.has(TAG_INFO)) {
		    	            			info = url.getString(TAG_INFO);
		    	            			hpd.setUrlInfo(info);
		    	            		}
		    	            		
		    	            		if (url.has(TAG_BALANCE)) {
		    	            			balance = url.getString(TAG_BALANCE);
		    	            			hpd.setUrlBalance(balance);
		    	            		}
		    	            		
		    	            		if (url.has(TAG_BUNDLE_BALANCE)) {
		    	            			bundle_balance = url.getString(TAG_BUNDLE_BALANCE);
		    	            			hpd.setUrlBundleBalance(bundle_balance);
		    	            		}
		    	            		
		    	            		if (url.has(TAG_BUNDLE_PURCHASE)) {
		    	            			bundle_purchase = url.getString(TAG_BUNDLE_PURCHASE);
		    	            			hpd.setUrlBundlePurchase(bundle_purchase);
		    	            		}
		    	            	}
		    	            }
		    	            
		    	            if (profile.has(TAG_USE_RANDOM_PORT)) {
		    	            	use_random_port = profile.getBoolean(TAG_USE_RANDOM_PORT);
		    	            	hpd.setUseRandomPort(use_random_port);
		    	            }
		    	            
		    	            if (profile.has(TAG_SIP_PORT)) {
		    	            	sip_port = profile.getInt(TAG_SIP_PORT);
		    	            	hpd.setSipPort(sip_port);
		    	            }
		    	            
		    	            if (profile.has(TAG_WIFI_ONLY)) {
		    	            	wifi_only = profile.getBoolean(TAG_WIFI_ONLY);
		    	            	hpd.setWifiOnly(wifi_only);
		    	            }	
		    	            
		    	            // An empty country object is skipped just like a missing one.
		    	            if (profile.has(TAG_COUNTRY)) {
		    	            	JSONObject country = profile.getJSONObject(TAG_COUNTRY);
		    	            	
		    	            	if (country != null && country.length() > 0) {
		    	            		if (country.has(TAG_COUNTRY_CODE)) {
		    	            			country_code = country.getString(TAG_COUNTRY_CODE);
		    	            			hpd.setCountryCode(country_code);
		    	            		}
		    	            		
		    	            		if (country.has(TAG_COUNTRY_PATTERN)) {
		    	            			country_pattern = country.getString(TAG_COUNTRY_PATTERN);
		    	            			hpd.setCountryPattern(country_pattern);
		    	            		}
		    	            	}
		    	            }
		    	            
		    	            // Each element needs both mime and rate, or getString throws and the
		    	            // whole reply is dropped. The list is stored only when non-empty, so
		    	            // an empty array leaves codecs null and the codec setup unchanged.
		    	            ArrayList<AudioCodec> ac = new ArrayList<AudioCodec>();
		    	            if (profile.has(TAG_AUDIO_CODECS)) {
		    	            	JSONArray audioCodecs = profile.getJSONArray(TAG_AUDIO_CODECS);
		    	            	
		    	            	if (audioCodecs != null && audioCodecs.length() > 0) {
		    	            		for (int i = 0; i < audioCodecs.length(); i++) {
		    	            			JSONObject codec = audioCodecs.getJSONObject(i);		    	            			
		    	            			String 
		    	            				codec_mime = codec.getString(TAG_CODEC_MIME),
		    	            				codec_rate = codec.getString(TAG_CODEC_RATE);
		    	            			
		    	            			ac.add(new AudioCodec(codec_mime, codec_rate));
		    	            			
		    	            			Log.i("ProvisioningProfile", "<audio codec>   " + codec_mime + " / " + codec_rate);
		    	            		}
		    	            		hpd.setAudioCodecs(ac);
		    	            	}
		    	            }
		    	            
		    	            _provProfile.add(hpd);
		                }
		                
		                // Returns the shared list itself. On success, onPostExecute then reads it
		                // again through saveProfilePreferences.
		                return _provProfile;
		            } catch (JSONException e) {
		                e.printStackTrace();
		                Log.e("ProvisioningProfile", "Error parsing json.");
		            }
		        } else {
		            Log.e("ServiceHandler", "Couldn't get any data from the url");
		        }	
			}
			return null;			
		}
		
		@Override
		protected void onPostExecute(ArrayList<HoldProfileData> result) {
			super.onPostExecute(result);
	        
			// On success the flag is cleared. On failure it stays set while the retry is pending.
			if (result != null && result.size() > 0) {
				Log.i("ProvisioningProfile", ">  fetched profile successfully...");
				saveProfilePreferences();
				isFetchProcessStarted = false;
			} else {
				Log.i("ProvisioningProfile", ">  connecting to user remote server...");				
				// This Handler binds to the main Looper, since onPostExecute runs on the main
				// thread.
				new Handler().postDelayed(fetchProfile, reconnectIn);				
			}
		}
	}
	
	/**
	 * One parsed profile. Its field defaults are what the parser leaves in place when a key is
	 * absent from the reply.
	 */
	private class HoldProfileData implements Serializable {
		private static final long serialVersionUID = -6568450247661967019L;
		
		private String 
			_domain = null,
			_stun = null,
				_url_register_phone = null,
				_url_info = null,
				_url_balance = null,
				_url_bundle_balance = null,
				_url_bundle_purchase = null,
			_country_code = null,
			_country_pattern = null;
		private boolean
			_use_random_port = true,
			_wifi_only = false;
		/**
		 * Stays null unless the reply has a non-empty audioCodecs array, and a null value makes
		 * configureAudioCodecs change nothing.
		 */
		private ArrayList<AudioCodec> _audio_codecs = null;
		private int _sip_port = -1;
		
		private HoldProfileData() { }
		
		private HoldProfileData(String domain, String stun, String register_phone, String info, String balance, String bundle_balance, String bundle_purchase, 
				boolean random_port, int sip_port, boolean wifi_only, String country_code, String country_pattern) {			
			this._domain = domain;			
			this._stun = stun;			
				this._url_register_phone = register_phone;
				this._url_info = info;
				this._url_balance = balance;
				this._url_bundle_balance = bundle_balance;
				this._url_bundle_purchase = bundle_purchase;
			this._use_random_port = random_port;
			this._sip_port = sip_port;
			this._wifi_only = wifi_only;
			this._country_code = country_code;
			this._country_pattern = country_pattern;
		}
		
		private void setDomain(String value) {
			_domain = value;
		}
		
		private String getDomain() {
			return _domain;
		}
		
		private void setStun(String value) {
			_stun = value;
		}
		
		private String getStun() {
			return _stun;
		}
		
		private void setUrlRegisterPhone(String value) {
			_url_register_phone = value;
		}
		
		private String getUrlRegisterPhone() {
			return _url_register_phone;
		}
		
		private void setUrlInfo(String value) {
			_url_info = value;
		}
		
		private String getUrlInfo() {
			return _url_info;
		}
		
		private void setUrlBalance(String value) {
			_url_balance = value;
		}
		
		private String getUrlBalance() {
			return _url_balance;
		}
		
		private void setUrlBundleBalance(String value) {
			_url_bundle_balance = value;
		}
		
		private String getUrlBundleBalance() {
			return _url_bundle_balance;
		}
		
		private void setUrlBundlePurchase(String value) {
			_url_bundle_purchase = value;
		}
		
		private String getUrlBundlePurchase() {
			return _url_bundle_purchase;
		}
		
		private void setUseRandomPort(boolean value) {
			_use_random_port = value;
		}
		
		private boolean getUseRandomPort() {
			return _use_random_port;
		}
		
		private void setSipPort(int value) {
			_sip_port = value;
		}
		
		private int getSipPort() {
			return _sip_port;
		}
		
		private void setWifiOnly(boolean value) {
			_wifi_only = value;
		}
		
		private boolean getWifiOnly() {
			return _wifi_only;
		}
		
		private void setCountryCode(String value) {
			_country_code = value;
		}
		
		private String getCountryCode() {
			return _country_code;
		}
		
		private void setCountryPattern(String value) {
			_country_pattern = value;
		}
		
		private String getCountryPattern() {
			return _country_pattern;
		}		
		
		private ArrayList<AudioCodec> getAudioCodecs() {
			return _audio_codecs;
		}
		
		private void setAudioCodecs(ArrayList<AudioCodec> _audio_codecs) {
			this._audio_codecs = _audio_codecs;
		}
	}
	
	/**
	 * One mime and rate pair from the profile. The rate stays a string and is compared as text in
	 * configureAudioCodecs.
	 */
	private class AudioCodec implements Serializable {
		private static final long serialVersionUID = 1L;		
		private String _mime = null;
		private String _rate = null;
		
		private AudioCodec(String _mime, String _rate) {
			this._mime = _mime;
			this._rate = _rate;
		}
		
		private String getMime() {
			return _mime;
		}
		private void setMime(String _mime) {
			this._mime = _mime;
		}
		private String getRate() {
			return _rate;
		}
		private void setRate(String _rate) {
			this._rate = _rate;
		}		
	}
	
	/**
	 * Used for the first post and for every retry. Each run creates a new GetProfile because an
	 * AsyncTask instance can execute only once.
	 */
	private final Runnable fetchProfile = new Runnable() {		
		@Override
		public void run() {
			new GetProfile().execute();		
		}
	};
	
	/**
	 * Formats the current time with a 12-hour clock and the default locale's AM/PM marker after
	 * the yyyyMMdd day, so 14:05:09 is written as 02:05:09 PM. saveProfilePreferences stores this
	 * string as the profile date.
	 */
	private String getCurrentDate() {
		DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd hh:mm:ss aa");
		dateFormatter.setLenient(false);
		Date today = new Date();		
		String s = dateFormatter.format(today);
		return s;
	}
	
	private long getTimeDifferenceInMillis(String savedDateString) {
		long timeDiffInMillis = 0;
		DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd hh:mm:ss aa");
		
		try {
			Date savedDate = dateFormatter.parse(savedDateString);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(savedDate);
			
			Date currentDate = dateFormatter.parse(getCurrentDate());
			Calendar c2 = Calendar.getInstance();
			c2.setTime(currentDate);
			
			timeDiffInMillis = c2.getTimeInMillis() - c1.getTimeInMillis();			
		} catch (ParseException e) {				
			e.printStackTrace();
		}
		
		return timeDiffInMillis;		
	}
}
