/*
 * Fetches a provisioning profile as JSON from a remote server, stores it in ProfilePreferences and
 * pushes the account, network and codec settings into the SIP stack. fetchRemoteProfile compares
 * the age of the last saved profile with a ten-minute interval and posts the fetchProfile runnable
 * either at once or after the remaining time. The runnable starts a GetProfile task, which parses
 * the response in the background into HoldProfileData. On a non-empty result it calls
 * saveProfilePreferences, then inspectRefreshRegister and configureAudioCodecs; otherwise it
 * reposts the same runnable, so failures keep retrying. The static context, the _provProfile list
 * and the volatile flags are shared between the calling thread and the background task.
 */
package com.prileno.renna;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

/**
 * Singleton reached through instance(Context). The public getters only read back what the last
 * successful fetch wrote into ProfilePreferences.
 */
public class ProfileManager {
	public static final boolean useLocalProfile = false;

	/**
	 * Replaced on every instance(c) call. The background task, the transport lookup and
	 * readLocalProfile all read resources through whichever Context was passed last.
	 */
	private static Context context;

	/**
	 * Persistent store that saveProfilePreferences writes and that inspectRefreshRegister and
	 * every public getter read back.
	 */
	ProfilePreferences ppref = null;

	/**
	 * Hold all related audio codecs.
	 */
	private class AudioCodec implements Serializable {
		@SuppressWarnings("unused")
		private static final long serialVersionUID = 1L;

		// Defaults
		private String _mime = null;
		private String _rate = null;

		/**
		 * The rate is kept as text. configureAudioCodecs compares it with the decimal string of
		 * the core's integer rate, so "8000" matches 8000 but "8000 Hz" does not.
		 */
		private AudioCodec(String mime, String rate) {
			super();
			this._mime = mime;
			this._rate = rate;
		}

		private String getMime() {
			return _mime;
		}

		@SuppressWarnings("unused")
		private void setMime(String mime) {
			this._mime = mime;
		}

		private String getRate() {
			return _rate;
		}

		@SuppressWarnings("unused")
		private void setRate(String rate) {
			this._rate = rate;
		}
	}

	/**
	 * Hold all profile related settings.
	 */
	private class HoldProfileData implements Serializable {
		@SuppressWarnings("unused")
		private static final long serialVersionUID = -6568450247661967019L;

		private String _domain = null;
		private String _stun = null;
		private String _url_register_phone = null;
		private String _url_info = null;
		private String _url_balance = null;
		private String _url_bundle_balance = null;
		private String _url_bundle_purchase = null;
		private String _url_authenticate_account = null;

		/**
		 * These defaults (random port on, port -1, Wi-Fi only off, no outbound proxy) are what
		 * saveProfilePreferences stores when the profile leaves out the matching keys.
		 */
		private boolean _use_random_port = true;
		private int _sip_port = -1;
		private boolean _wifi_only = false;
		private boolean _outbound_proxy = false;
		private String _proxy = null;

		private String _country_code = null;
		private String _country_pattern = null;

		/**
		 * Stays null unless the profile holds a non-empty audioCodecs array, in which case
		 * configureAudioCodecs leaves the core's codecs untouched.
		 */
		private ArrayList<AudioCodec> _audio_codecs = null;

		private String _transport = null;

		/**
		 * Default constructor.
		 */
		private HoldProfileData() {
		}

		private void setDomain(String domain) {
			this._domain = domain;
		}

		private String getDomain() {
			return _domain;
		}

		private void setStun(String stun) {
			this._stun = stun;
		}

		private String getStun() {
			return _stun;
		}

		private void setUrlRegisterPhone(String url_register_phone) {
			this._url_register_phone = url_register_phone;
		}

		private String getUrlRegisterPhone() {
			return _url_register_phone;
		}

		private void setUrlInfo(String url_info) {
			this._url_info = url_info;
		}

		private String getUrlInfo() {
			return _url_info;
		}

		private void setUrlBalance(String url_balance) {
			this._url_balance = url_balance;
		}

		private String getUrlBalance() {
			return _url_balance;
		}

		private void setUrlBundleBalance(String url_bundle_balance) {
			this._url_bundle_balance = url_bundle_balance;
		}

		private String getUrlBundleBalance() {
			return _url_bundle_balance;
		}

		private void setUrlBundlePurchase(String url_bundle_purchase) {
			this._url_bundle_purchase = url_bundle_purchase;
		}

		private String getUrlBundlePurchase() {
			return _url_bundle_purchase;
		}

		private void setUrlAuthenticateAccount(String url_authenticate_account) {
			this._url_authenticate_account = url_authenticate_account;
		}

		private String getUrlAuthenticateAccount() {
			return _url_authenticate_account;
		}

		private void setUseRandomPort(boolean use_random_port) {
			this._use_random_port = use_random_port;
		}

		private boolean getUseRandomPort() {
			return _use_random_port;
		}

		private void setSipPort(int sip_port) {
			this._sip_port = sip_port;
		}

		private int getSipPort() {
			return _sip_port;
		}

		private void setWifiOnly(boolean wifi_only) {
			this._wifi_only = wifi_only;
		}

		private boolean getWifiOnly() {
			return _wifi_only;
		}

		private void setOutBoundProxy(boolean outbound_proxy) {
			this._outbound_proxy = outbound_proxy;
		}

		private boolean getOutBoundProxy() {
			return _outbound_proxy;
		}

		private void setProxy(String proxy) {
			this._proxy = proxy;
		}

		private String getProxy() {
			return _proxy;
		}

		private void setCountryCode(String country_code) {
			this._country_code = country_code;
		}

		private String getCountryCode() {
			return _country_code;
		}

		private void setCountryPattern(String country_pattern) {
			this._country_pattern = country_pattern;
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

		private void setTransport(String transport) {
			this._transport = transport;
		}

		private String getTransport() {
			return _transport;
		}
	}

	private static final String TAG = "ProvisioningProfile";
	/**
	 * JSON keys read by doInBackground. url and country name nested objects, and audioCodecs names
	 * an array of objects that each carry mime and rate.
	 */
	private static final String TAG_PROFILE = "profile";
	private static final String TAG_URL = "url";
	private static final String TAG_AUDIO_CODECS = "audioCodecs";
	private static final String TAG_DOMAIN = "domain";
	private static final String TAG_STUN = "stun";
	private static final String TAG_REGISTER_PHONE = "registerPhone";
	private static final String TAG_INFO = "info";
	private static final String TAG_BALANCE = "balance";
	private static final String TAG_BUNDLE_BALANCE = "bundleBalance";
	private static final String TAG_BUNDLE_PURCHASE = "bundlePurchase";
	private static final String TAG_ACCOUNT_AUTHENTICATION = "authenticateAccount";
	private static final String TAG_USE_RANDOM_PORT = "useRandomPort";
	/**
	 * Only the account at index 0 supplies the username for the request and receives the domain,
	 * proxy and transport settings.
	 */
	private static final int accountIndex = 0;
	private static final String TAG_SIP_PORT = "sipPort";
	private static final String TAG_WIFI_ONLY = "wifiOnly";
	private static final String TAG_OUTBOUND_PROXY = "outBoundProxy";
	private static final String TAG_PROXY = "proxy";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_COUNTRY_PATTERN = "countryPattern";
	private static final String TAG_CODEC_MIME = "mime";
	private static final String TAG_CODEC_RATE = "rate";
	private static final String TAG_TRANSPORT = "transport";

	private LinphonePreferences mPrefs;

	/**
	 * Recreated by each fetchRemoteProfile call and filled by the background task with at most one
	 * entry per run. saveProfilePreferences reads only element 0.
	 */
	ArrayList<HoldProfileData> _provProfile;

	private static final String[] deviceSupportedAudioCodecs = new String[] {
			"opus/48000 Hz", "SILK/8000 Hz", "SILK/12000 Hz", "SILK/16000 Hz",
			"SILK/24000 Hz", "speex/8000 Hz", "speex/16000 Hz",
			"speex/32000 Hz", "PCMU/8000 Hz", "PCMA/8000 Hz", "GSM/8000 Hz",
			"G722/8000 Hz", "iLBC/8000 Hz", "AAC-ELD/16000 Hz",
			"AAC-ELD/22050 Hz", "AAC-ELD/32000 Hz", "AAC-ELD/44100 Hz",
			"AAC-ELD/48000 Hz", "iSAC/16000 Hz", "L16/44100 Hz" };
	private static final String[] transport = new String[] { "UDP", "TCP",
			"TLS" };

	private static ProfileManager instance = null;
	/**
	 * Delay in milliseconds (10 s) before reposting fetchProfile after a fetch returns no profile.
	 */
	private final int reconnectIn = 10000;
	private boolean requireFetch = false;
	/**
	 * Minimum profile age in milliseconds (600000 = 10 min) before a fetch runs at once instead of
	 * being delayed.
	 */
	private long fetchAfter = 600000;
	/**
	 * Holds the age in milliseconds of the saved profile, as computed in fetchRemoteProfile.
	 */
	private long currentMin = 0;
	/**
	 * Set by inspectRefreshRegister when domain, proxy or outbound-proxy state changes, and reset
	 * after refreshRegisters runs.
	 */
	private volatile boolean refreshRegister = false;
	/**
	 * True from onPreExecute until a fetch succeeds, so it stays true through any number of
	 * retries.
	 */
	private volatile boolean isFetchProcessStarted = false;
	private volatile boolean isUserProfileFetched = false;

	private ProfileManager(Context c) {
		mPrefs = LinphonePreferences.instance();
		ppref = ProfilePreferences.getInstance(c);
	}

	/**
	 * Check if an instance of this class exists or not.
	 * 
	 * @return <b>true</b> if instance of this class is available,
	 *         <b>false</b> otherwise.
	 */
	static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Instantiate this class.
	 * 
	 * @param c
	 *            Context used during initialization phase.
	 * @return A reference of this profile manager.
	 */
	public final static synchronized ProfileManager instance(Context c) {
		// Assigned before the null check, so a later call swaps in its Context even though the
		// existing instance is returned.
		context = c;

		if (instance == null) {
			instance = new ProfileManager(c);
		}

		return instance;
	}

	/**
	 * Status about profile fetch process.
	 * 
	 * @return <b>true</b> if fetch process is started, <b>false</b> otherwise.
	 */
	public boolean isFetchProcessStarted() {
		return isFetchProcessStarted;
	}

	/**
	 * Fetch profile data from remote server.
	 */
	public synchronized void fetchRemoteProfile() {
		// A fresh list, so an entry from an earlier fetch cannot remain at index 0 when
		// saveProfilePreferences reads it.
		_provProfile = new ArrayList<HoldProfileData>();

		// Check when last profile was fetched yet.
		requireFetch = false;
		// An empty date means no profile has been saved yet, so the fetch is posted without delay.
		if (TextUtils.isEmpty(ppref.getProfileDate())) {
			requireFetch = true;
		} else {
			// Example: a profile saved 4 minutes ago gives 240000, which is not above 600000, so
			// the fetch is posted after 600000 - 240000 = 360000 ms. If parsing fails the age is 0
			// and the delay is the full 600000.
			currentMin = getTimeDifferenceInMillis(ppref.getProfileDate());
			if (currentMin > fetchAfter) {
				requireFetch = true;
			}
		}

		if (requireFetch) {
			// new Handler() binds to the calling thread's Looper, so this method needs a thread
			// with a Looper, and the AsyncTask is started on that thread.
			new Handler().post(fetchProfile);
		} else {
			/*
			 * Schedule profile fetch for the time left until the refresh
			 * interval has elapsed.
			 */
			long fetchLater = fetchAfter - currentMin;
			new Handler().postDelayed(fetchProfile, fetchLater);
		}
	}

	/**
	 * Shared by fetchRemoteProfile and onPostExecute. Reposting this same runnable after a failure
	 * forms the retry loop.
	 */
	private final Runnable fetchProfile = new Runnable() {
		@Override
		public void run() {
			new GetProfile().execute();
		}
	};

	/**
	 * Async Task to get profile data from remote server.
	 */
	private class GetProfile extends
			AsyncTask<Void, Void, ArrayList<HoldProfileData>> {

		@Override
		protected void onPreExecute() {
			isFetchProcessStarted = true;
		}

		@Override
		protected ArrayList<HoldProfileData> doInBackground(Void... arg0) {
			// Returns null without a request when LinphoneManager is not instantiated or Wi-Fi is
			// down. onPostExecute then schedules a retry after reconnectIn.
			if (LinphoneManager.isInstanciated() == true) {
				if (LinphoneManager.getInstance().isWifiConnected() == false) {
					return null;
				}

				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();

				// Request parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The client and OS parameters come from string resources, so the request can be
				// changed without touching this code.
				params.add(new BasicNameValuePair(context
						.getString(R.string.profile_arg_client_key), context
						.getString(R.string.profile_arg_client)));
				params.add(new BasicNameValuePair(context
						.getString(R.string.profile_arg_os_key), context
						.getString(R.string.profile_arg_os)));

				// The first account's username is sent only when an account exists, and
				// isUserProfileFetched records which kind of request was made.
				if (mPrefs.getAccountCount() > 0) {
					params.add(new BasicNameValuePair(context
							.getString(R.string.profile_arg_username_key), mPrefs
							.getAccountUsername(accountIndex)));
					isUserProfileFetched = true;
				} else {
					isUserProfileFetched = false;
				}

				// Making a request to url and getting response
				String jsonStr = sh.makeServiceCall(
						context.getString(R.string.profile_arg_url),
						ServiceHandler.GET, params);

				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj != null && jsonObj.length() > 0) {
							// A response without a profile key still reaches the return below with
							// an empty list, and onPostExecute treats that the same as a failure.
							if (jsonObj.has(TAG_PROFILE)) {
								// Each key is optional and a missing one keeps the HoldProfileData
								// default. A value of the wrong type makes its getter throw
								// JSONException, which drops the whole profile and returns null.
								HoldProfileData hpd = new HoldProfileData();

								JSONObject profile = jsonObj
										.getJSONObject(TAG_PROFILE);

								// Domain
								if (profile.has(TAG_DOMAIN)) {
									String domain = profile
											.getString(TAG_DOMAIN);
									hpd.setDomain(domain);
								}

								// Stun
								if (profile.has(TAG_STUN)) {
									String stun = profile.getString(TAG_STUN);
									hpd.setStun(stun);
								}

								// Urls
								if (profile.has(TAG_URL)) {
									JSONObject url = profile
											.getJSONObject(TAG_URL);
									if (url != null && url.length() > 0) {
										if (url.has(TAG_REGISTER_PHONE)) {
											String register_phone = url
													.getString(TAG_REGISTER_PHONE);
											hpd.setUrlRegisterPhone(register_phone);
										}
										if (url.has(TAG_INFO)) {
											String info = url
													.getString(TAG_INFO);
											hpd.setUrlInfo(info);
										}
										if (url.has(TAG_BALANCE)) {
											String balance = url
													.getString(TAG_BALANCE);
											hpd.setUrlBalance(balance);
										}
										if (url.has(TAG_BUNDLE_BALANCE)) {
											String bundle_balance = url
													.getString(TAG_BUNDLE_BALANCE);
											hpd.setUrlBundleBalance(bundle_balance);
										}
										if (url.has(TAG_BUNDLE_PURCHASE)) {
											String bundle_purchase = url
													.getString(TAG_BUNDLE_PURCHASE);
											hpd.setUrlBundlePurchase(bundle_purchase);
										}
										if (url.has(TAG_ACCOUNT_AUTHENTICATION)) {
											String authenticate_account = url
													.getString(TAG_ACCOUNT_AUTHENTICATION);
											hpd.setUrlAuthenticateAccount(authenticate_account);
										}
									}
								}

								// Use random port
								if (profile.has(TAG_USE_RANDOM_PORT)) {
									boolean use_random_port = profile
											.getBoolean(TAG_USE_RANDOM_PORT);
									hpd.setUseRandomPort(use_random_port);
								}

								// Sip port
								if (profile.has(TAG_SIP_PORT)) {
									int sip_port = profile
											.getInt(TAG_SIP_PORT);
									hpd.setSipPort(sip_port);
								}

								// WIFI Only
								if (profile.has(TAG_WIFI_ONLY)) {
									boolean wifi_only = profile
											.getBoolean(TAG_WIFI_ONLY);
									hpd.setWifiOnly(wifi_only);
								}

								// Outbound proxy
								if (profile.has(TAG_OUTBOUND_PROXY)) {
									boolean outBoundProxy = profile
											.getBoolean(TAG_OUTBOUND_PROXY);
									hpd.setOutBoundProxy(outBoundProxy);
								}

								// Proxy
								if (profile.has(TAG_PROXY)) {
									String proxy = profile
											.getString(TAG_PROXY);
									hpd.setProxy(proxy);
								}

								// Country
								if (profile.has(TAG_COUNTRY)) {
									JSONObject country = profile
											.getJSONObject(TAG_COUNTRY);
									if (country != null && country.length() > 0) {
										if (country.has(TAG_COUNTRY_CODE)) {
											String country_code = country
													.getString(TAG_COUNTRY_CODE);
											hpd.setCountryCode(country_code);
										}
										if (country.has(TAG_COUNTRY_PATTERN)) {
											String country_pattern = country
													.getString(TAG_COUNTRY_PATTERN);
											hpd.setCountryPattern(country_pattern);
										}
									}
								}

								// Audio codecs
								ArrayList<AudioCodec> ac = new ArrayList<AudioCodec>();
								if (profile.has(TAG_AUDIO_CODECS)) {
									JSONArray audioCodecs = profile
											.getJSONArray(TAG_AUDIO_CODECS);
									if (audioCodecs != null
											&& audioCodecs.length() > 0) {
										// Every entry must hold both mime and rate, or the whole
										// profile is dropped. getString turns a numeric rate into
										// text, so {"mime":"opus","rate":48000} becomes
										// AudioCodec("opus","48000").
										for (int i = 0; i < audioCodecs
												.length(); i++) {
											JSONObject codec = audioCodecs
													.getJSONObject(i);
											String codec_mime = codec
													.getString(TAG_CODEC_MIME);
											String codec_rate = codec
													.getString(TAG_CODEC_RATE);
											ac.add(new AudioCodec(codec_mime,
													codec_rate));
										}

										// Set only for a non-empty array, so an empty list never
										// reaches configureAudioCodecs.
										hpd.setAudioCodecs(ac);
									}
								}

								// Transport
								if (profile.has(TAG_TRANSPORT)) {
									String transport = profile
											.getString(TAG_TRANSPORT);
									hpd.setTransport(transport);
								}

								_provProfile.add(hpd);
							}
						}

						// Also reached for an empty JSON object. Only a missing response, a failed
						// precondition or a JSONException produces null.
						return _provProfile;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HoldProfileData> result) {
			super.onPostExecute(result);

			// Success clears both flags and schedules no further fetch; the next refresh depends
			// on another fetchRemoteProfile call. An empty or null result keeps
			// isFetchProcessStarted true and retries every reconnectIn ms.
			if (result != null && result.size() > 0) {
				saveProfilePreferences();
				isFetchProcessStarted = false;
				isUserProfileFetched = false;
			} else {
				new Handler().postDelayed(fetchProfile, reconnectIn);
			}
		}
	}

	/**
	 * Writes every field of the first entry, passing null or the defaults for keys the profile
	 * omitted. The new date is stamped first, so the next fetchRemoteProfile measures the age from
	 * this save.
	 */
	private void saveProfilePreferences() {
		if (_provProfile != null && _provProfile.size() > 0) {
			HoldProfileData hpd = _provProfile.get(0);

			ppref.setProfileDate(getCurrentDate());

			// Domain
			ppref.setDomain(hpd.getDomain());

			// Stun
			ppref.setStunServer(hpd.getStun());

			// url: Register Phone
			ppref.setRegisterPhoneUrl(hpd.getUrlRegisterPhone());

			// url: Info
			ppref.setInfoUrl(hpd.getUrlInfo());

			// url: Balance
			ppref.setBalanceUrl(hpd.getUrlBalance());

			// url: Bundle Balance
			ppref.setBundleBalanceUrl(hpd.getUrlBundleBalance());

			// url: Bundle Purchase
			ppref.setBundlePurchaseUrl(hpd.getUrlBundlePurchase());

			// url: Authenticate Account
			ppref.setAuthenticateAccountUrl(hpd.getUrlAuthenticateAccount());

			// Use random port
			ppref.useRandomPort(hpd.getUseRandomPort());

			// Sip port
			ppref.setSipPort(hpd.getSipPort());

			// WIFI only
			ppref.wifiOnlyEnabled(hpd.getWifiOnly());

			// Outbound proxy
			ppref.outBoundProxyEnabled(hpd.getOutBoundProxy());

			// Proxy
			ppref.setProxy(hpd.getProxy());

			// Country code
			ppref.setCountryCode(hpd.getCountryCode());

			// Country pattern
			ppref.setCountryPattern(hpd.getCountryPattern());

			// Transport
			ppref.setTransport(hpd.getTransport());

			// Reads its values back from ppref, so it must run after all the setters above.
			inspectRefreshRegister();

			// Audio codecs, applied after the account settings
			configureAudioCodecs(hpd.getAudioCodecs());
		}

		logProfilePreferences();
	}

	/**
	 * Each codec the core knows is enabled only if some profile entry matches its mime
	 * case-insensitively and its rate as an exact decimal string; all others are disabled.
	 * Example: with [PCMU 8000], core PCMU 8000 is enabled and opus 48000 is disabled. Nothing
	 * changes when the list is null or empty or the core is unavailable.
	 */
	private void configureAudioCodecs(ArrayList<AudioCodec> codecs) {
		if (codecs != null && codecs.size() > 0) {
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null) {
				return;
			}
			final PayloadType[] audioCodecs = lc.getAudioCodecs();
			for (PayloadType pt : audioCodecs) {
				boolean enable = false;
				for (AudioCodec codec : codecs) {
					if (codec.getMime().toLowerCase(Locale.ENGLISH)
							.equalsIgnoreCase(pt.getMime())) {
						// A mime match with a different rate does not end the inner loop, so a
						// later entry with the same mime and the right rate can still enable the
						// codec.
						if (codec.getRate().equals(Integer.toString(pt.getRate()))) {
							enable = true;
							break;
						} else {
							enable = false;
						}
					}
				}

				try {
					// A failure is only printed, and the remaining codecs are still processed.
					lc.enablePayloadType(pt, enable);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Convert string to boolean object.
	 */
	public static boolean stringToBool(String s) {
		// Case-sensitive: only "true" and "1" give true, while "TRUE", "yes" and any other text
		// give false. A null argument throws NullPointerException.
		boolean flag = false;
		if (s.equals("true") || s.equals("1")) {
			flag = true;
		}
		if (s.equals("false") || s.equals("0")) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Convert boolean to string object.
	 */
	public static String boolToString(boolean b) {
		return (b) ? "true" : "false";
	}

	/**
	 * Copies the saved profile into the SIP account settings and calls refreshRegisters only when
	 * domain, proxy or outbound-proxy state differs from the account's current values.
	 */
	private void inspectRefreshRegister() {
		/*
		 * A changed domain, proxy or outbound proxy setting triggers a new
		 * registration.
		 */
		if (mPrefs.getAccountCount() > 0) {
			if (mPrefs.getAccountDomain(accountIndex).equals(ppref.getDomain()) == false) {
				mPrefs.setAccountDomain(accountIndex, ppref.getDomain());

				/* Perform refresh registration. */
				refreshRegister = true;
			}

			// The STUN server is copied without setting refreshRegister, so a STUN change alone
			// does not re-register.
			mPrefs.setStunServer(ppref.getStunServer());

			/* Proxy. */
			if (ppref.getProxy().equalsIgnoreCase(
					mPrefs.getAccountProxy(accountIndex)) == false) {
				refreshRegister = true;
			}

			/* Outbound proxy. */
			if (ppref.outBoundProxyEnabled() != mPrefs
					.isAccountOutboundProxySet(accountIndex)) {
				refreshRegister = true;
			}

			// Both values are compared before they are written. Writing them first would hide the
			// change from the comparisons above.
			mPrefs.setAccountOutboundProxyEnabled(accountIndex,
					ppref.outBoundProxyEnabled());
			mPrefs.setAccountProxy(accountIndex, ppref.getProxy());
		}

		// Use random port
		if (ppref.isUsingRandomPort()) {
			// Port -1 goes together with random-port mode, while a fixed port comes from the
			// profile.
			mPrefs.useRandomPort(true);
			mPrefs.setSipPort(-1);
		} else {
			mPrefs.useRandomPort(false);
			mPrefs.setSipPort(ppref.getSipPort());
		}

		// WIFI Only
		mPrefs.setWifiOnlyEnabled(ppref.wifiOnlyEnabled());

		/* Transport. */
		String transport = "UDP";
		// The match is exact. Any other value, such as "tcp" or a missing transport, keeps the
		// literal "UDP" rather than a resource key.
		if ("UDP".equals(ppref.getTransport())) {
			transport = context.getString(R.string.pref_transport_udp_key);
		} else if ("TCP".equals(ppref.getTransport())) {
			transport = context.getString(R.string.pref_transport_tcp_key);
		} else if ("TLS".equals(ppref.getTransport())) {
			transport = context.getString(R.string.pref_transport_tls_key);
		}

		mPrefs.setAccountTransport(accountIndex, transport);

		// refreshRegister can only be set inside the account branch. It is cleared here so the
		// next call starts from false.
		if (refreshRegister) {
			/* Final step force registration. */
			LinphoneManager.getLc().refreshRegisters();
			refreshRegister = false;
		}
	}

	private void logProfilePreferences() {
	}

	/**
	 * Retrieve the date and time the last time the profile is fetched.
	 * 
	 * @return date and time the last, format is like <b>"yyyyMMdd hh:mm:ss
	 *         aa"</b>
	 */
	public String getProfileDate() {
		return ppref.getProfileDate();
	}

	/**
	 * Retrieve the default domain used for SIP URIs.
	 * 
	 * @return domain string.
	 */
	public String getDomain() {
		return ppref.getDomain();
	}

	/**
	 * Retrieve the stun server.
	 * 
	 * @return stun server URI.
	 */
	public String getStun() {
		return ppref.getStunServer();
	}

	/**
	 * Get url for register phone Web service.
	 * 
	 * @return url.
	 */
	public String getRegisterPhoneUrl() {
		return ppref.getRegisterPhoneUrl();
	}

	/**
	 * Get url for info Web service.
	 * 
	 * @return url.
	 */
	public String getInfoUrl() {
		return ppref.getInfoUrl();
	}

	/**
	 * Get url for balance Web service.
	 * 
	 * @return url.
	 */
	public String getBalanceUrl() {
		return ppref.getBalanceUrl();
	}

	/**
	 * Get url for bundle balance Web service.
	 * 
	 * @return url.
	 */
	public String getBundleBalanceUrl() {
		return ppref.getBundleBalanceUrl();
	}

	/**
	 * Get url for bundle purchase Web service.
	 * 
	 * @return url.
	 */
	public String getBundlePurchaseUrl() {
		return ppref.getBundlePurchaseUrl();
	}

	/**
	 * Get url for account authentication Web service.
	 * 
	 * @return url.
	 */
	public String getAuthenticateAccountUrl() {
		return ppref.getAuthenticateAccountUrl();
	}

	/**
	 * Status of UAs SIP port. Selection between taking a random port or the
	 * one from the profile.
	 * 
	 * @return <b>true</b> if random port is enabled, <b>false</b> otherwise.
	 */
	public boolean isUsingRandomPort() {
		return ppref.isUsingRandomPort();
	}

	/**
	 * The sip port of UA.
	 * 
	 * @return port number.
	 */
	public int getSipPort() {
		return ppref.getSipPort();
	}

	/**
	 * The WIFI Only option.
	 * 
	 * @return <b>true</b> if WIFI Only is enabled, <b>false</b> otherwise.
	 */
	public boolean wifiOnlyEnabled() {
		return ppref.wifiOnlyEnabled();
	}

	/**
	 * Get country code.
	 * 
	 * @return country code.
	 */
	public String getCountryCode() {
		return ppref.getCountryCode();
	}

	/**
	 * Get country pattern.
	 * 
	 * @return country pattern.
	 */
	public String getCountryPattern() {
		return ppref.getCountryPattern();
	}

	/**
	 * The pattern uses a 12-hour clock with an AM/PM marker in the default locale, so 15:05:09
	 * becomes 03:05:09 PM. The format must match the one getTimeDifferenceInMillis parses.
	 */
	private String getCurrentDate() {
		String currentDate = null;
		final DateFormat dateFormatter = new SimpleDateFormat(
				"yyyyMMdd hh:mm:ss aa");
		dateFormatter.setLenient(false);
		final Date today = new Date();
		currentDate = dateFormatter.format(today);
		return currentDate;
	}

	/**
	 * The current time is formatted and then parsed again, so both sides have whole-second
	 * precision. Example: saved 09:00:00 AM and now 09:04:00 AM on the same day gives 240000. A
	 * saved time in the future gives a negative result, and a parse failure gives 0.
	 */
	private long getTimeDifferenceInMillis(final String savedDateString) {
		long timeDiffInMillis = 0L;
		final DateFormat dateFormatter = new SimpleDateFormat(
				"yyyyMMdd hh:mm:ss aa");
		try {
			final Date savedDate = dateFormatter.parse(savedDateString);

			final Calendar c1 = Calendar.getInstance();
			c1.setTime(savedDate);

			final Date currentDate = dateFormatter.parse(getCurrentDate());
			final Calendar c2 = Calendar.getInstance();
			c2.setTime(currentDate);

			timeDiffInMillis = c2.getTimeInMillis() - c1.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeDiffInMillis;
	}

	/**
	 * Reads the bundled provisioning resource as one text string, without any of the parsing that
	 * the remote fetch does.
	 */
	public String readLocalProfile() {
		InputStream ins = context.getResources().openRawResource(
				R.raw.provisioning);
		return readTextFile(ins);
	}

	/**
	 * Copies the stream in 1024-byte chunks. An IOException is ignored and whatever was read so
	 * far is returned, and toString decodes the bytes with the platform default charset.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}

		return outputStream.toString();
	}
}
