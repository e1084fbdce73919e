/*
 * Reads and writes the phone's settings as key-value pairs in one SharedPreferences file, opened
 * afresh on each access through the running LinphoneService. Per-account values use keys of the
 * form account_<n>_<field>, and each setter commits its write before returning. Unset non-text
 * values fall back to false, except the random port, which defaults to true, and the SIP port,
 * which defaults to -1.
 */
package com.prileno.renna;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone's settings: the registered phone number, the SIP accounts and the network options.
 * They live in the running LinphoneService's private preferences; an unset text reads as "".
 */
public class LinphonePreferences {
	private static final String PREFS_NAME = "com.prileno.renna.linphonepreferences";
	private static LinphonePreferences instance;

	private LinphonePreferences() {
	}

	public static final synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	/**
	 * The file is looked up again on every call rather than cached, so it follows the current
	 * service instance; before the service's onCreate has run, instance() is null and this call
	 * fails with a NullPointerException.
	 */
	private SharedPreferences prefs() {
		return LinphoneService.instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * For example, accountKey(0, "username") gives "account_0_username".
	 */
	private static String accountKey(int n, String name) {
		return "account_" + n + "_" + name;
	}

	private String getString(String key) {
		return prefs().getString(key, "");
	}

	private void putString(String key, String value) {
		// commit() writes synchronously, so a getter called right after the setter sees the new
		// value.
		prefs().edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getPhoneNumber() {
		return getString("phone_number");
	}

	public void setPhoneNumber(String number) {
		putString("phone_number", number);
	}

	/**
	 * Set by the operator's configuration; super users log in with a login, password and domain.
	 */
	public boolean isSuperUser() {
		return prefs().getBoolean("super_user", false);
	}

	/**
	 * Accounts are numbered from 0; an account exists once its username is stored.
	 */
	public int getAccountCount() {
		// Counts consecutive indexes from 0 up to the first missing username: with usernames
		// stored at 0 and 2 but not at 1, the count is 1.
		int count = 0;
		while (prefs().contains(accountKey(count, "username"))) {
			count++;
		}
		return count;
	}

	public String getAccountUsername(int n) {
		return getString(accountKey(n, "username"));
	}

	public void setAccountUsername(int n, String username) {
		putString(accountKey(n, "username"), username);
	}

	public String getAccountPassword(int n) {
		return getString(accountKey(n, "password"));
	}

	public void setAccountPassword(int n, String password) {
		putString(accountKey(n, "password"), password);
	}

	public String getAccountDomain(int n) {
		return getString(accountKey(n, "domain"));
	}

	public void setAccountDomain(int n, String domain) {
		putString(accountKey(n, "domain"), domain);
	}

	public String getAccountProxy(int n) {
		return getString(accountKey(n, "proxy"));
	}

	public void setAccountProxy(int n, String proxy) {
		putString(accountKey(n, "proxy"), proxy);
	}

	public boolean isAccountOutboundProxySet(int n) {
		return prefs().getBoolean(accountKey(n, "outbound_proxy"), false);
	}

	public void setAccountOutboundProxyEnabled(int n, boolean enabled) {
		putBoolean(accountKey(n, "outbound_proxy"), enabled);
	}

	public String getAccountTransport(int n) {
		return getString(accountKey(n, "transport"));
	}

	public void setAccountTransport(int n, String transport) {
		putString(accountKey(n, "transport"), transport);
	}

	public String getStunServer() {
		return getString("stun");
	}

	public void setStunServer(String stun) {
		putString("stun", stun);
	}

	public boolean isUsingRandomPort() {
		// Defaults to true, so a random port is used until useRandomPort(false) is stored.
		return prefs().getBoolean("random_port", true);
	}

	public void useRandomPort(boolean enabled) {
		putBoolean("random_port", enabled);
	}

	public int getSipPort() {
		// Gives -1 when no port has been stored.
		return prefs().getInt("sip_port", -1);
	}

	public void setSipPort(int port) {
		prefs().edit().putInt("sip_port", port).commit();
	}

	public boolean isWifiOnlyEnabled() {
		return prefs().getBoolean("wifi_only", false);
	}

	public void setWifiOnlyEnabled(boolean enabled) {
		putBoolean("wifi_only", enabled);
	}
}
