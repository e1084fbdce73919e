/*
 * Checks that a push broadcast starts GCMService with the same message extra, because
 * GCMBroadcastReceiver copies the whole intent. Robolectric only records a started service, so the
 * test builds the service itself and passes that intent to onHandleIntent, which must leave the
 * core registered.
 */
package com.prileno.renna.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prileno.renna.AppTestCase;
import com.prileno.renna.LinphoneManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GCMReceiverTest extends AppTestCase {

	@Test
	public void pushStartsGCMServiceWhichRegistersAgain() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.prileno.renna").putExtra("message", "call"));
		idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
		assertEquals("call", started.getStringExtra("message"));

		assertFalse(LinphoneManager.getLc().isRegistered());
		Robolectric.buildIntentService(GCMService.class, started).create().get().onHandleIntent(started);
		assertTrue(LinphoneManager.getLc().isRegistered());
	}
}
