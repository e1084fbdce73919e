/*
 * Checks the first-registration SMS request. It is held back until there is both a network and a
 * registered account, retried every ten seconds until a 2xx or 4xx answer, and then not sent
 * again.
 */
package com.prileno.renna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SMSWebServiceTest extends AppTestCase {

	/**
	 * Uses the app's configured SMS URL and idles the main looper so that the first attempt can
	 * run.
	 */
	private void sendFirstRegistrationSms() {
		SMSWebService.getInstance(service).sendSMSRequest("96891234567", service.getString(R.string.sms_through_webservice_url));
		idle();
	}

	private void registerAccount() {
		LinphonePreferences.instance().setAccountUsername(0, "96891234567");
		LinphoneManager.getLc().refreshRegisters();
	}

	@Test
	public void requestWaitsForNetworkAndARegisteredAccount() {
		server.answer("/sms", 200, "Message sent");
		setNetworkConnected(false);
		sendFirstRegistrationSms();
		assertEquals(0, server.count("/sms"));

		setNetworkConnected(true);
		idleFor(10);
		assertEquals(0, server.count("/sms"));

		registerAccount();
		idleFor(10);
		assertEquals(1, server.count("/sms"));
		// The number goes into the query as usr, with msgk set to firstreg; after this success,
		// ten more seconds send nothing.
		assertTrue(server.requests.contains("/sms?usr=96891234567&msgk=firstreg "));
		idleFor(10);
		assertEquals(1, server.count("/sms"));

		SMSWebService.getInstance(service).sendSMSRequest("+96891234567", service.getString(R.string.sms_through_webservice_url));
		idle();
		// A leading plus is URL-encoded as %2B.
		assertTrue(server.requests.contains("/sms?usr=%2B96891234567&msgk=firstreg "));
	}

	@Test
	public void requestIsRetriedUntilATwoOrFourHundredAnswer() {
		registerAccount();
		server.answer("/sms", 500, "Try later");
		sendFirstRegistrationSms();
		assertEquals(1, server.count("/sms"));

		idleFor(10);
		assertEquals(2, server.count("/sms"));

		server.answer("/sms", 404, "Unknown number");
		idleFor(10);
		// A 404 stops the retries: the two ten-second waits add only the one request that received
		// it.
		idleFor(10);
		assertEquals(3, server.count("/sms"));
	}
}
