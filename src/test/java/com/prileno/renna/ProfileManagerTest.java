/*
 * Checks the remote provisioning profile against the fake web services: the fetch the service
 * starts when it is created, how the profile fields land in ProfileManager, LinphonePreferences
 * and the SIP core, the ten-minute freshness window, ten-second retries after failures, and the
 * text and boolean conversions of both profile managers.
 */
package com.prileno.renna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;

public class ProfileManagerTest extends AppTestCase {
	/**
	 * Its values differ from the defaults (random port off, port 5070, wifi only on, outbound
	 * proxy on), so each assertion shows that the value was applied rather than merely left at its
	 * default.
	 */
	private static final String PROFILE = "{\"profile\": {\"domain\": \"sip.operator\", \"stun\": \"stun.operator\","
			+ " \"url\": {\"registerPhone\": \"http://r/\", \"info\": \"http://i/\", \"balance\": \"http://b/\","
			+ " \"bundleBalance\": \"http://bb/\", \"bundlePurchase\": \"http://bp/\", \"authenticateAccount\": \"http://a/\"},"
			+ " \"useRandomPort\": false, \"sipPort\": 5070, \"wifiOnly\": true, \"outBoundProxy\": true,"
			+ " \"proxy\": \"sip:proxy.operator\", \"country\": {\"countryCode\": \"+968\", \"countryPattern\": \"^9[0-9]{7}$\"},"
			+ " \"audioCodecs\": [{\"mime\": \"pcma\", \"rate\": \"8000\"}, {\"mime\": \"speex\", \"rate\": \"32000\"}],"
			+ " \"transport\": \"TCP\"}}";

	@Test
	public void profileFetchedAtStartIsStoredAndApplied() {
		// The first request recorded is the one sent at service start; it carries no username
		// because no account is stored yet, and the trailing space is the empty body in
		// FakeWebServices' record format.
		assertEquals("/profile?client=renna&os=android ", server.requests.get(0));

		LinphonePreferences prefs = LinphonePreferences.instance();
		// Account 0 is stored so that the next fetch adds its username, and it is given a stale
		// domain that the profile must overwrite.
		prefs.setAccountUsername(0, "96891234567");
		prefs.setAccountDomain(0, "old.domain");
		server.answer("/profile", 200, PROFILE);
		// The first fetch got the default 404, so ten seconds of main-looper time reach its retry,
		// which now receives the profile.
		idleFor(10);

		assertEquals("/profile?client=renna&os=android&username=96891234567 ", server.requests.get(1));
		ProfileManager pm = ProfileManager.instance(service);
		assertFalse(pm.getProfileDate().isEmpty());
		assertEquals("sip.operator", pm.getDomain());
		assertEquals("stun.operator", pm.getStun());
		assertEquals("http://r/ http://i/ http://b/ http://bb/ http://bp/ http://a/", pm.getRegisterPhoneUrl() + " " + pm.getInfoUrl()
				+ " " + pm.getBalanceUrl() + " " + pm.getBundleBalanceUrl() + " " + pm.getBundlePurchaseUrl() + " " + pm.getAuthenticateAccountUrl());
		assertFalse(pm.isUsingRandomPort());
		assertEquals(5070, pm.getSipPort());
		assertTrue(pm.wifiOnlyEnabled());
		assertEquals("+968", pm.getCountryCode());
		assertEquals("^9[0-9]{7}$", pm.getCountryPattern());

		assertEquals("sip.operator", prefs.getAccountDomain(0));
		assertEquals("sip:proxy.operator", prefs.getAccountProxy(0));
		assertTrue(prefs.isAccountOutboundProxySet(0));
		// The profile's "TCP" is stored as the app's TCP transport key string, not as the raw
		// text.
		assertEquals(service.getString(R.string.pref_transport_tcp_key), prefs.getAccountTransport(0));
		assertEquals("stun.operator", prefs.getStunServer());
		assertFalse(prefs.isUsingRandomPort());
		assertEquals(5070, prefs.getSipPort());
		assertTrue(prefs.isWifiOnlyEnabled());

		LinphoneCore lc = LinphoneManager.getLc();
		// Each codec of the core must be enabled exactly when its mime is PCMA; the failure
		// message names the mime and rate of the codec that broke the rule.
		for (PayloadType pt : lc.getAudioCodecs()) {
			assertEquals(pt.getMime() + "/" + pt.getRate(), pt.getMime().equals("PCMA"), lc.isPayloadTypeEnabled(pt));
		}
		assertTrue(lc.isRegistered());
	}

	@Test
	public void profileSavedLessThanTenMinutesAgoIsFetchedAgainWhenTheyAreOver() {
		server.answer("/profile", 200, PROFILE);
		idleFor(10);
		assertEquals(2, server.count("/profile"));

		// A fetch requested within ten minutes of the saved profile sends nothing. The refetch
		// comes once ten minutes have passed since the save: nine minutes later the count is still
		// 2, and one more minute raises it to 3.
		ProfileManager.instance(service).fetchRemoteProfile();
		idleFor(9 * 60);
		assertEquals(2, server.count("/profile"));
		idleFor(60);
		assertEquals(3, server.count("/profile"));
	}

	@Test
	public void profileArrivingAfterTheCoreIsGoneIsStillSaved() {
		// The manager instance is cleared after each background request, so the answer is handled
		// with no core, yet the profile must still be saved.
		destroyCoreAfterEachRequest();
		server.answer("/profile", 200, PROFILE);
		idleFor(10);

		assertEquals("sip.operator", ProfileManager.instance(service).getDomain());
	}

	@Test
	public void failedFetchIsRetriedEveryTenSeconds() {
		assertEquals(1, server.count("/profile"));

		// Neither unparsable text nor JSON without a profile object is accepted. Each one fails
		// and is retried ten seconds later, and the domain stays empty.
		server.answer("/profile", 200, "not json");
		idleFor(10);
		server.answer("/profile", 200, "{\"other\": {}}");
		idleFor(10);
		assertEquals(3, server.count("/profile"));
		assertEquals("", ProfileManager.instance(service).getDomain());

		// Without a network, the retry sends no request.
		setNetworkConnected(false);
		idleFor(10);
		assertEquals(3, server.count("/profile"));

		setNetworkConnected(true);
		// With random port on, the stored SIP port stays at its -1 default even though the profile
		// names 5070.
		server.answer("/profile", 200, "{\"profile\": {\"domain\": \"sip.operator\", \"useRandomPort\": true, \"sipPort\": 5070}}");
		idleFor(10);
		assertEquals(4, server.count("/profile"));
		assertEquals("sip.operator", ProfileManager.instance(service).getDomain());
		assertEquals(-1, LinphonePreferences.instance().getSipPort());

		// Once a fetch has succeeded, the retries stop.
		idleFor(10);
		assertEquals(4, server.count("/profile"));
	}

	@Test
	public void readLocalProfileReturnsTheRawProvisioningFile() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root.
		String file = new String(Files.readAllBytes(Paths.get("src/main/res/raw/provisioning.json")), StandardCharsets.UTF_8);

		assertEquals(file, ProfileManager.instance(service).readLocalProfile());
	}

	@Test
	public void profileValuesConvertBetweenTextAndBoolean() {
		// Only the exact lowercase "true" or "1" read as true; case matters, so "TRUE" is false,
		// and empty text is false.
		for (String text : new String[] { "true", "1" }) {
			assertTrue(ProfileManager.stringToBool(text));
			assertTrue(UserProfileManager.stringToBool(text));
		}
		for (String text : new String[] { "false", "0", "TRUE", "yes", "" }) {
			assertFalse(ProfileManager.stringToBool(text));
			assertFalse(UserProfileManager.stringToBool(text));
		}
		assertEquals("true false", ProfileManager.boolToString(true) + " " + ProfileManager.boolToString(false));
		assertEquals("true false", UserProfileManager.boolToString(true) + " " + UserProfileManager.boolToString(false));
	}
}
