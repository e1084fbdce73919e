/*
 * Drives the log-in screen of setup, checking the toast, the /validate_account requests, the
 * stored account and the screen shown. logIn resets toasts before clicking apply and returns the
 * latest toast, so null means no toast appeared. Most tests first store a provisioning profile,
 * which gives the domain, the dial code and the number pattern.
 */
package com.prileno.renna.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.prileno.renna.AppTestCase;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.ProfilePreferences;
import com.prileno.renna.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GenericLoginFragmentTest extends AppTestCase {
	private SetupActivity activity;

	private void openLogin() {
		activity = startSetup();
		activity.registerPhone("generic_login");
		idle();
	}

	/**
	 * The pattern accepts eight digits starting with 7 or 9, and the dial code is prefixed without
	 * its plus, so 91234567 becomes 96891234567.
	 */
	private void provision() {
		ProfilePreferences ppref = ProfilePreferences.getInstance(service);
		ppref.setDomain("sip.localhost");
		ppref.setCountryCode("+968");
		ppref.setCountryPattern("^[79][0-9]{7}$");
	}

	private String logIn(String login, String password) {
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.setup_username)).setText(login);
		((EditText) activity.findViewById(R.id.setup_password)).setText(password);
		activity.findViewById(R.id.setup_apply).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void userLogsInWithTheProvisionedCountryCodeAndDomain() {
		provision();
		server.answer("/validate_account", 200, "Account validated");
		openLogin();

		logIn("91234567", "secret1");

		assertTrue(server.requests.contains("/validate_account?null username=96891234567&password=secret1"));
		LinphonePreferences prefs = LinphonePreferences.instance();
		assertEquals("96891234567", prefs.getAccountUsername(0));
		assertEquals("secret1", prefs.getAccountPassword(0));
		assertEquals("sip.localhost", prefs.getAccountDomain(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userLoginErrors() {
		openLogin();
		// Without a stored profile, the click stops with the profile error.
		assertEquals(activity.getString(R.string.alert_provisioning_profile_error), logIn("91234567", "secret1"));

		provision();
		setNetworkConnected(false);
		// With a profile but no network, the no-internet toast is shown.
		assertEquals(activity.getString(R.string.nointernet), logIn("91234567", "secret1"));
		setNetworkConnected(true);

		// A five-character password is refused even with a valid number, and 1234 fails the
		// country pattern.
		assertEquals(activity.getString(R.string.alert_valid_password), logIn("91234567", "short"));
		assertEquals(activity.getString(R.string.alert_valid_phone), logIn("1234", "secret1"));
		EditText login = (EditText) activity.findViewById(R.id.setup_username);
		// The field refuses 0912 outright and stays empty.
		login.setText("0912");
		assertEquals("", login.getText().toString());

		server.answer("/validate_account", 403, "Wrong number or password");
		assertEquals("Wrong number or password", logIn("91234567", "secret1"));

		// With the server stopped, the connection failure becomes the toast, and none of the
		// failed attempts leaves an account behind.
		server.stop();
		assertEquals("Unable to connect", logIn("91234567", "secret1"));
		assertEquals(0, LinphonePreferences.instance().getAccountCount());
	}

	@Test
	public void answerArrivingAfterTheScreenIsGoneIsDropped() {
		provision();
		server.answer("/validate_account", 403, "Wrong number or password");
		openLogin();
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.setup_username)).setText("91234567");
		((EditText) activity.findViewById(R.id.setup_password)).setText("secret1");

		// The screen is removed before idle lets the answer be handled, so the request is still
		// sent once but its 403 produces no toast.
		activity.findViewById(R.id.setup_apply).performClick();
		activity.getSupportFragmentManager().beginTransaction().remove(currentScreen(activity)).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		idle();

		assertEquals(1, server.count("/validate_account"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void superUserLogsInWithLoginPasswordAndDomain() {
		// Setting the super_user flag in this preferences file before opening shows the domain
		// field. The login is then stored exactly as typed, with no dial code added.
		service.getSharedPreferences("com.prileno.renna.linphonepreferences", 0).edit().putBoolean("super_user", true).commit();
		openLogin();
		EditText domain = (EditText) activity.findViewById(R.id.setup_domain);
		assertEquals(View.VISIBLE, domain.getVisibility());

		// An empty domain is refused with a fixed message, and nothing is stored.
		assertEquals("Fill in empty fields.", logIn("admin", "pw"));
		assertEquals(0, LinphonePreferences.instance().getAccountCount());

		domain.setText("sip.example");
		logIn("admin", "pw");
		LinphonePreferences prefs = LinphonePreferences.instance();
		assertEquals("admin", prefs.getAccountUsername(0));
		assertEquals("pw", prefs.getAccountPassword(0));
		assertEquals("sip.example", prefs.getAccountDomain(0));
	}

	@Test
	public void forgotRegisterShowsRegisterPhone() {
		openLogin();

		activity.findViewById(R.id.setup_forgot_register).performClick();
		idle();

		assertTrue(currentScreen(activity) instanceof RegisterPhoneFragment);
	}
}
