/*
 * Drives the phone registration screen that setup opens with: country choice, number checks, the
 * /register_phone request and the screen each answer leads to. A 201 opens code validation, a 200
 * opens log-in, and any other status keeps this screen.
 */
package com.prileno.renna.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.prileno.renna.AppTestCase;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RegisterPhoneFragmentTest extends AppTestCase {

	/**
	 * After clicking register, confirms the alert dialog that the click raises, then idles so the
	 * answer is handled.
	 */
	private void register(SetupActivity activity, String number) {
		((EditText) activity.findViewById(R.id.setup_phone)).setText(number);
		activity.findViewById(R.id.setup_register).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void countryChoiceFillsDialCodeAndBadInputIsRefused() {
		// The SIM's country makes Oman the country that a bad number resets to.
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("om");
		SetupActivity activity = startSetup();
		Spinner countries = (Spinner) activity.findViewById(R.id.cnames_spinner);
		EditText phone = (EditText) activity.findViewById(R.id.setup_phone);

		// The sixth entry carries +971, and choosing it writes that dial code into the phone
		// field.
		countries.setSelection(5);
		idle();
		assertEquals("+971", phone.getText().toString());

		// +96812 is refused, and the field and spinner then reset to Oman's +968.
		phone.setText("+96812");
		activity.findViewById(R.id.setup_register).performClick();
		idle();
		assertEquals(activity.getString(R.string.alert_valid_phone), ShadowToast.getTextOfLatestToast());
		assertEquals("+968", phone.getText().toString());
		assertEquals("+968 | Oman", countries.getSelectedItem().toString());

		// Offline, a well-formed number is refused at once, with no idle needed, and no
		// /register_phone request is made.
		setNetworkConnected(false);
		phone.setText("+96891234567");
		activity.findViewById(R.id.setup_register).performClick();
		assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
		assertTrue(!server.requests.toString().contains("/register_phone"));
	}

	@Test
	public void newNumberIsSavedAndOpensCodeValidation() {
		server.answer("/register_phone", 201, "Code sent");
		SetupActivity activity = startSetup();

		register(activity, "+96891234567");

		// Both the request and the stored number drop the plus sign.
		assertTrue(server.requests.contains("/register_phone?usr=96891234567 "));
		assertEquals("96891234567", LinphonePreferences.instance().getPhoneNumber());
		assertTrue(currentScreen(activity) instanceof CodeValidationFragment);
	}

	@Test
	public void registrationRequestRunsInTheBackgroundBehindTheProgressDialog() {
		server.answer("/register_phone", 201, "Code sent");
		SetupActivity activity = startSetup();
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is collected into the list instead of being run, so the request waits
		// while the progress dialog shows.
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		register(activity, "+96891234567");
		assertEquals(0, server.count("/register_phone"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Running the held work sends the single request, and the answer moves the screen to code
		// validation.
		background.forEach(Runnable::run);
		idle();
		assertEquals(1, server.count("/register_phone"));
		assertTrue(currentScreen(activity) instanceof CodeValidationFragment);
	}

	@Test
	public void knownNumberOpensLoginWhileOtherStatusStays() {
		SetupActivity activity = startSetup();

		// A 500 keeps this screen and stores no number, while the later 200 stores the number and
		// opens log-in.
		server.answer("/register_phone", 500, "Server error");
		register(activity, "+96891234567");
		assertTrue(currentScreen(activity) instanceof RegisterPhoneFragment);
		assertEquals("", LinphonePreferences.instance().getPhoneNumber());

		server.answer("/register_phone", 200, "Known number");
		register(activity, "+96891234567");
		assertEquals("96891234567", LinphonePreferences.instance().getPhoneNumber());
		assertTrue(currentScreen(activity) instanceof GenericLoginFragment);
	}
}
