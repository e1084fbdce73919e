/*
 * Checks that setup opens on phone registration, with Oman selected in the country spinner and its
 * +968 dial code already in the phone field.
 */
package com.prileno.renna.setup;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.prileno.renna.AppTestCase;
import com.prileno.renna.R;

import org.junit.Test;

public class SetupActivityTest extends AppTestCase {

	@Test
	public void startShowsRegisterPhoneWithOmanSelected() {
		SetupActivity activity = startSetup();

		Spinner countries = (Spinner) activity.findViewById(R.id.cnames_spinner);
		assertEquals("+968 | Oman", countries.getSelectedItem().toString());
		assertEquals("+968", ((EditText) activity.findViewById(R.id.setup_phone)).getText().toString());
	}
}
