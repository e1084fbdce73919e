/*
 * Extends the GCM library receiver so its intents are handed to the service class named
 * com.prileno.renna.gcm.GCMService.
 */
package com.prileno.renna.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.prileno.renna.gcm.GCMService";
	}
}
