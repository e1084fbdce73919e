package com.prileno.renna;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.prileno.renna.setup.SetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start under Robolectric, its host here (the `start` script runs it).
 * It starts LinphoneService and SetupActivity and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() {
		Robolectric.buildService(LinphoneService.class).create();
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getTag());
		System.out.println("Country: " + ((Spinner) activity.findViewById(R.id.cnames_spinner)).getSelectedItem());
		System.out.println("Phone field: " + ((EditText) activity.findViewById(R.id.setup_phone)).getText());
	}
}
