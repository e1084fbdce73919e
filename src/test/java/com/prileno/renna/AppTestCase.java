package com.prileno.renna;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prileno.renna.setup.SetupActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
