package com.prileno.renna;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.prileno.renna.setup.SetupActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test as the app starts: LinphoneService created, with the app's singletons fresh and
 * the operator's web services faked on localhost. AsyncTasks run their background part at once,
 * so that idling the main looper finishes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected FakeWebServices server;
	protected LinphoneService service;

	@Before
	public void startApp() throws Exception {
		for (Class<?> singleton : new Class<?>[] { ProfileManager.class, UserProfileManager.class,
				SMSWebService.class, ProfilePreferences.class, SIMManager.class, SetupActivity.class }) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new FakeWebServices();
		service = Robolectric.buildService(LinphoneService.class).create().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The app as a person starts it: SetupActivity, shown and settled (the keyboard comes after 100 ms). */
	protected static SetupActivity startSetup() {
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		idleFor(1);
		return activity;
	}

	protected static Fragment currentScreen(SetupActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	protected void setNetworkConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The core goes away as soon as each background request has been answered, before its answer is handled. */
	protected static void destroyCoreAfterEachRequest() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			ReflectionHelpers.setStaticField(LinphoneManager.class, "instance", null);
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
