package com.prileno.renna;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Checks and lookups shared by the setup screens and the web-service requests.
 */
public class CustomFunctions {

	/**
	 * True for a well-formed http or https URL with a host.
	 */
	public static boolean checkURL(String url) {
		try {
			URL u = new URL(url);
			return (u.getProtocol().equals("http") || u.getProtocol().equals("https")) && !TextUtils.isEmpty(u.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * True when the number, international ("+968…") or local, is a valid number of the region.
	 */
	public static boolean isValidPhoneNumber(String number, String defaultCountry) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			return util.isValidNumberForRegion(util.parse(number, defaultCountry), defaultCountry);
		} catch (NumberParseException e) {
			return false;
		}
	}

	/**
	 * The ISO country of the SIM, else of the network; null when neither is known.
	 */
	public static String getUserCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getSimCountryIso();
		if (TextUtils.isEmpty(country)) {
			country = tm.getNetworkCountryIso();
		}
		return TextUtils.isEmpty(country) ? null : country.toLowerCase(Locale.US);
	}

	/**
	 * The dial code of an ISO country ("om" gives "968"); "" when it is unknown.
	 */
	public static String getCountryDialCode(String iso) {
		if (TextUtils.isEmpty(iso)) {
			return "";
		}
		int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
		return code == 0 ? "" : Integer.toString(code);
	}
}
