/*
 * Publishes the running service as a static instance, then creates the SIP manager and starts the
 * remote profile fetch; the service cannot be bound.
 */
package com.prileno.renna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service: it creates LinphoneManager and starts the provisioning profile fetch.
 */
public class LinphoneService extends Service {
	private static LinphoneService instance;

	public static LinphoneService instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the steps below, because LinphonePreferences opens its file through this
		// instance.
		instance = this;
		LinphoneManager.createAndStart(this);
		ProfileManager.instance(this).fetchRemoteProfile();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
