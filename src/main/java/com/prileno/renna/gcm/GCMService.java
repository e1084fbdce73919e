package com.prileno.renna.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.prileno.renna.LinphoneManager;

/**
 * Started by GCMReceiver for each push: the push wakes the app to register again.
 */
public class GCMService extends IntentService {

	public GCMService() {
		super("GCMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLc().refreshRegisters();
		}
	}
}
