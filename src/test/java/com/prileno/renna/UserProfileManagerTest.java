/*
 * Checks how the user profile is requested, stored and applied. Each test queues a canned /profile
 * answer on the test server, sets off a fetch through log-in or fetchRemoteProfile, lets queued
 * work run, then reads UserProfileManager, LinphonePreferences and the core's codec flags.
 */
package com.prileno.renna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prileno.renna.setup.SetupActivity;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;

public class UserProfileManagerTest extends AppTestCase {

	@Test
	public void userProfileIsFetchedAfterLoginStoredAndApplied() {
		SetupActivity activity = startSetup();
		server.answer("/profile", 200, "{\"profile\": {\"domain\": \"user.domain\", \"stun\": \"stun.user\", \"useRandomPort\": false,"
				+ " \"sipPort\": 5080, \"wifiOnly\": true, \"country\": {\"countryCode\": \"+968\"}, \"audioCodecs\": ["
				+ "{\"mime\": \"PCMU\", \"rate\": \"8000\"}, {\"mime\": \"pcma\", \"rate\": \"8000\"}, {\"mime\": \"speex\", \"rate\": \"16000\"}]}}");

		activity.genericLogIn("96891234567", "012345", "sip.localhost");
		idle();

		// The profile request is the last one recorded, and its query names the client, the OS and
		// the number that just logged in.
		assertEquals("/profile?client=renna&os=android&username=96891234567 ", server.requests.get(server.requests.size() - 1));
		assertEquals("user.domain", UserProfileManager.getInstance().getDomain());
		assertEquals("+968", UserProfileManager.getInstance().getCountryCode());
		LinphonePreferences prefs = LinphonePreferences.instance();
		assertEquals("user.domain", prefs.getAccountDomain(0));
		assertEquals("stun.user", prefs.getStunServer());
		assertEquals(5080, prefs.getSipPort());
		assertTrue(prefs.isWifiOnlyEnabled());

		LinphoneCore lc = LinphoneManager.getLc();
		// Only PCMU/8000 and speex/16000 may end up enabled. PCMA/8000 stays off even though the
		// profile lists pcma/8000, and codecs the profile omits, such as opus/48000, are turned
		// off.
		for (PayloadType pt : lc.getAudioCodecs()) {
			String codec = pt.getMime() + "/" + pt.getRate();
			assertEquals(codec, codec.equals("PCMU/8000") || codec.equals("speex/16000"), lc.isPayloadTypeEnabled(pt));
		}
	}

	@Test
	public void userProfileArrivingAfterTheCoreIsGoneIsStillSaved() {
		LinphonePreferences prefs = LinphonePreferences.instance();
		prefs.setAccountUsername(0, "96891234567");
		prefs.setAccountDomain(0, "user.domain");
		// refreshRegisters marks the core registered at once, and the last test shows that no
		// profile request goes out before that.
		LinphoneManager.getLc().refreshRegisters();
		server.answer("/profile", 200, "{\"profile\": {\"domain\": \"user.domain\", \"audioCodecs\": [{\"mime\": \"PCMU\", \"rate\": \"8000\"}]}}");
		destroyCoreAfterEachRequest();

		UserProfileManager.getInstance(service).fetchRemoteProfile();
		idle();

		assertEquals("user.domain", UserProfileManager.getInstance().getDomain());
	}

	@Test
	public void fetchWaitsForARegisteredAccountAndKeepsAnEmptyDomainOrStun() {
		// The service's own profile fetch failed at start; its retry gets a profile without domain and STUN.
		server.answer("/profile", 200, "{\"profile\": {\"domain\": \"\", \"stun\": \"\"}}");
		idleFor(10);
		assertEquals(2, server.count("/profile"));

		// The account is set but the core is not yet registered, so this fetch waits and sends
		// nothing.
		UserProfileManager.getInstance(service).fetchRemoteProfile();
		idle();
		LinphonePreferences prefs = LinphonePreferences.instance();
		prefs.setAccountUsername(0, "96891234567");
		prefs.setAccountDomain(0, "sip.localhost");
		prefs.setStunServer("stun.kept");
		idleFor(10);
		assertEquals(2, server.count("/profile"));

		// Registering releases the waiting fetch, which sends the third request. Its empty domain
		// and STUN leave the values set above in place, and the fetch is no longer marked as
		// started.
		LinphoneManager.getLc().refreshRegisters();
		idleFor(10);
		assertEquals(3, server.count("/profile"));
		assertEquals("sip.localhost", prefs.getAccountDomain(0));
		assertEquals("stun.kept", prefs.getStunServer());
		assertFalse(UserProfileManager.getInstance().isFetchProcessStarted());
	}
}
