/*
 * Drives the code-validation screen. It types a code, clicks validate, lets queued work finish,
 * then checks the toast, the server requests, the stored account, the codec flags and whether
 * setup closes.
 */
package com.prileno.renna.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import com.prileno.renna.AppTestCase;
import com.prileno.renna.LinphoneManager;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.ProfilePreferences;
import com.prileno.renna.R;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;
import org.robolectric.shadows.ShadowToast;

public class CodeValidationFragmentTest extends AppTestCase {
	private SetupActivity activity;

	/**
	 * The number and domain must be stored before the screen opens, because a successful
	 * validation builds the account from them.
	 */
	@Before
	public void openCodeScreen() {
		LinphonePreferences.instance().setPhoneNumber("96891234567");
		ProfilePreferences.getInstance(service).setDomain("sip.localhost");
		activity = startSetup();
		activity.registerPhone("verify_code");
		idle();
	}

	private void validate(String code) {
		((EditText) activity.findViewById(R.id.codeValidations)).setText(code);
		activity.findViewById(R.id.setup_code_validation).performClick();
		idle();
	}

	@Test
	public void codeMustHaveFourToSixDigits() {
		// Three digits, seven digits and a letter each break the four-to-six-digit rule. Resetting
		// toasts first ties each assertion to its own code, and none of them reaches
		// /validate_account.
		for (String code : new String[] { "123", "1234567", "12a4" }) {
			ShadowToast.reset();
			validate(code);
			assertEquals(code, activity.getString(R.string.first_launch_no_code_number), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(server.requests.toString().contains("/validate_account"));
	}

	@Test
	public void clickTurnsOnIlbcAndOffSilkAndWideSpeex() {
		LinphoneCore lc = LinphoneManager.getLc();
		Map<PayloadType, Boolean> before = new HashMap<PayloadType, Boolean>();
		for (PayloadType pt : lc.getAudioCodecs()) {
			before.put(pt, lc.isPayloadTypeEnabled(pt));
		}

		// An invalid code is enough here, because the codec change happens on the click whether or
		// not the code passes.
		validate("123");

		for (PayloadType pt : lc.getAudioCodecs()) {
			String codec = pt.getMime() + "/" + pt.getRate();
			// iLBC/8000, off at the start, must end on, while both SILK rates and speex/16000 end
			// off. Every other codec keeps its earlier flag, so PCMA/8000 stays on and GSM/8000
			// stays off.
			boolean expected = codec.equals("iLBC/8000")
					|| (!codec.startsWith("SILK") && !codec.equals("speex/16000") && before.get(pt));
			assertEquals(codec, expected, lc.isPayloadTypeEnabled(pt));
		}
	}

	@Test
	public void validatedCodeLogsInAndAsksForTheFirstRegistrationSms() {
		server.answer("/validate_account", 200, "Account validated");
		server.answer("/sms", 200, "Message sent");

		validate("012345");

		// The number and the code become the username and password, and the domain comes from the
		// one stored in openCodeScreen.
		assertTrue(server.requests.contains("/validate_account?null username=96891234567&password=012345"));
		LinphonePreferences prefs = LinphonePreferences.instance();
		assertEquals("96891234567", prefs.getAccountUsername(0));
		assertEquals("012345", prefs.getAccountPassword(0));
		assertEquals("sip.localhost", prefs.getAccountDomain(0));
		assertTrue(LinphoneManager.getInstance().isUserRegistered());
		// After validating, the screen also requests the first-registration SMS and then closes
		// setup.
		assertTrue(server.requests.contains("/sms?usr=96891234567&msgk=firstreg "));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedCodeShowsTheServersMessage() {
		server.answer("/validate_account", 403, "Wrong number or code");

		validate("654321");

		// A refusal shows the server's response body as the toast, stores no account and leaves
		// setup open.
		assertEquals("Wrong number or code", ShadowToast.getTextOfLatestToast());
		assertEquals(0, LinphonePreferences.instance().getAccountCount());
		assertFalse(activity.isFinishing());
	}
}
