/*
 * Checks SIMManager's SimData: the values it reads from a shadowed TelephonyManager and the texts
 * built from them, and the fallback texts for codes that no case covers.
 */
package com.prileno.renna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

public class SIMManagerTest extends AppTestCase {

	@Test
	public void simDataIsReadFromTheTelephonyManager() {
		Context context = RuntimeEnvironment.getApplication();
		// Granted so that the telephony reads which need READ_PHONE_STATE, such as the line
		// number, IMEI and IMSI, are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tm.setLine1Number("+96891234567");
		tm.setDeviceId("356938035643809");
		tm.setSubscriberId("422021234567890");
		tm.setSimOperatorName("Operator");
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		tm.setDataState(TelephonyManager.DATA_CONNECTED);
		tm.setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);

		SIMManager.SimData data = SIMManager.getInstance().with(context).getSimData();

		// emailData lists the six fields, each on its own line after "-> ". toString wraps the
		// same block between a header line and a final newline.
		String fields = "\n-> simState: READY\n-> phoneType: GSM\n-> MSISDN: +96891234567\n-> IMEI: 356938035643809"
				+ "\n-> IMSI: 422021234567890\n-> simOperatorName: Operator";
		assertEquals(fields, data.emailData());
		assertEquals("===SIM Data Output===\n" + fields + "\n", data.toString());
		assertEquals("Current network is LTE", data.parseNetworkType());
		assertEquals("Data connection state: Connected.", data.parseDataState());
		assertEquals("Data connection activity: Currently both sending and receiving IP PPP traffic.", data.parseDataActivity());
	}

	@Test
	public void unknownCodesFallBackToTheirDefaultTexts() {
		// 99 matches no telephony constant, so each parser takes its default branch. The defaults
		// differ: phone type falls back to NONE and data activity to "No traffic", not to an
		// unknown text.
		SIMManager.SimData data = new SIMManager.SimData();
		data.setSimState(99);
		data.setPhoneType(99);
		data.setNetworkType(99);
		data.setDataState(99);
		data.setDataActivity(99);

		assertEquals("UNKNOWN", data.parseSimState());
		assertEquals("NONE", data.parsePhoneType());
		assertEquals("Network type is unknown", data.parseNetworkType());
		assertEquals("UNKNOWN", data.parseDataState());
		assertEquals("Data connection activity: No traffic.", data.parseDataActivity());
	}
}
