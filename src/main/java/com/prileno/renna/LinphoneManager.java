/*
 * Holds one process-wide manager that wraps the SIP core. createAndStart builds it, and the static
 * accessors read it: getInstance throws until it exists, while getLcIfManagerNotDestroyedOrNull
 * gives null instead. The instance methods combine the core with the stored account count and the
 * connectivity service, and hand phone registration to ProvisioningProfile.
 */
package com.prileno.renna;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.core.LinphoneCore;

/**
 * Owns the SIP core. LinphoneService creates it when the service starts.
 */
public class LinphoneManager {
	private static LinphoneManager instance = null;
	private final Context mServiceContext;
	private final LinphoneCore mLc;

	private LinphoneManager(Context c) {
		mServiceContext = c;
		mLc = new LinphoneCore();
	}

	/**
	 * Each call replaces the previous instance with a new manager and a new core, so callers that
	 * kept the old core still hold it.
	 */
	public static final synchronized void createAndStart(Context c) {
		instance = new LinphoneManager(c);
	}

	public static final boolean isInstanciated() {
		return instance != null;
	}

	public static final synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("LinphoneManager should be created before being accessed");
		}
		return instance;
	}

	/**
	 * Throws through getInstance when no manager has been created yet.
	 */
	public static final LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static final LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		// Reads the field once into a local, so the null check and the dereference see the same
		// manager even if the field is cleared in between.
		LinphoneManager manager = instance;
		return manager == null ? null : manager.mLc;
	}

	/**
	 * True when the device has a connected network, whatever its kind.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mServiceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isUserRegistered() {
		// Needs both a stored account, meaning account 0's username as getAccountCount counts
		// them, and a core that reports itself registered.
		return LinphonePreferences.instance().getAccountCount() > 0 && mLc.isRegistered();
	}

	/**
	 * Blocking; returns the HTTP status of the phone registration, or 0.
	 */
	public int registerPhoneNumber(String usr, String url) {
		return new ProvisioningProfile().requestUrls(usr, url);
	}
}
