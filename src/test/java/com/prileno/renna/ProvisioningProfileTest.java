/*
 * Checks that phone registration, through LinphoneManager and through ProvisioningProfile
 * directly, returns the HTTP status the fake server answers, and 0 when it cannot give one.
 */
package com.prileno.renna;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProvisioningProfileTest extends AppTestCase {
	private static final String URL = "http://localhost:18080/register_phone?usr=96891234567";

	@Test
	public void phoneRegistrationReturnsTheStatus() {
		// Non-200 statuses pass through as they come, 201 and 409 alike.
		server.answer("/register_phone", 201, "Code sent");
		assertEquals(201, LinphoneManager.getInstance().registerPhoneNumber("96891234567", URL));

		server.answer("/register_phone", 409, "");
		assertEquals(409, LinphoneManager.getInstance().registerPhoneNumber("96891234567", URL));
	}

	@Test
	public void phoneRegistrationGivesZeroWhenItCannotTell() {
		ProvisioningProfile profile = new ProvisioningProfile();
		// A 200 answer with an empty body gives 0.
		server.answer("/register_phone", 200, "");
		assertEquals(0, profile.requestUrls("96891234567", URL));

		server.answer("/register_phone", 200, "Known number");
		// Each case below gives 0: a non-http URL, an empty or null user, no network, and a
		// stopped server.
		assertEquals(0, profile.requestUrls("96891234567", "ftp://localhost:18080/register_phone"));
		assertEquals(0, profile.requestUrls("", URL));
		assertEquals(0, profile.requestUrls(null, URL));
		setNetworkConnected(false);
		assertEquals(0, profile.requestUrls("96891234567", URL));
		setNetworkConnected(true);
		server.stop();
		assertEquals(0, profile.requestUrls("96891234567", URL));
	}
}
