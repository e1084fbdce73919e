package com.prileno.renna.setup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.prileno.renna.LinphoneManager;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.LinphoneService;
import com.prileno.renna.ProfileManager;
import com.prileno.renna.R;
import com.prileno.renna.SMSWebService;
import com.prileno.renna.UserManager;
import com.prileno.renna.UserProfileManager;

/**
 * The setup flow: register the phone number, validate the SMS code or log in. Each screen is a
 * fragment in fragmentContainer, tagged with its SetupFragmentsEnum name.
 */
public class SetupActivity extends FragmentActivity {
	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		instance = this;
		startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));

		if (savedInstanceState == null) {
			changeFragment(new RegisterPhoneFragment(), SetupFragmentsEnum.REGISTER_PHONE);
		}
	}

	private void changeFragment(Fragment newFragment, SetupFragmentsEnum screen) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, newFragment, screen.name())
				.commitAllowingStateLoss();
	}

	/**
	 * Shows the screen that the phone registration leads to; any other page keeps the current one.
	 */
	public void registerPhone(String callingPage) {
		if (callingPage.equals("generic_login")) {
			changeFragment(new GenericLoginFragment(), SetupFragmentsEnum.GENERIC_LOGIN);
		} else if (callingPage.equals("verify_code")) {
			changeFragment(new CodeValidationFragment(), SetupFragmentsEnum.CODE_VALIDATE);
		}
	}

	/**
	 * The account is activated by registering the phone number again.
	 */
	public void displayActivateAccount() {
		changeFragment(new RegisterPhoneFragment(), SetupFragmentsEnum.ACTIVATE_ACCOUNT);
	}

	/**
	 * Validates the saved phone number with the SMS code as its password; a validated code logs
	 * in and asks the SMS web service for the first-registration message.
	 */
	public void codeValidation(final String code) {
		final String number = LinphonePreferences.instance().getPhoneNumber();
		final String requestUrl = getString(R.string.account_validation_url);
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				return new UserManager(SetupActivity.this).validateAccount(number, code, requestUrl);
			}

			@Override
			protected void onPostExecute(String[] response) {
				if (response == null) {
					Toast.makeText(SetupActivity.this, "Unable to connect", Toast.LENGTH_LONG).show();
				} else if (response[0].equals("200") || response[0].equals("201")) {
					genericLogIn(number, code, ProfileManager.instance(SetupActivity.this).getDomain());
					SMSWebService.getInstance(SetupActivity.this).sendSMSRequest(number, getString(R.string.sms_through_webservice_url));
				} else {
					Toast.makeText(SetupActivity.this, response[1], Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * Stores the account, has the core register it, fetches the user's profile and ends setup.
	 */
	public void genericLogIn(String username, String password, String domain) {
		LinphonePreferences prefs = LinphonePreferences.instance();
		prefs.setAccountUsername(0, username);
		prefs.setAccountPassword(0, password);
		prefs.setAccountDomain(0, domain);
		LinphoneManager.getLc().refreshRegisters();
		UserProfileManager.getInstance(this).fetchRemoteProfile();
		finish();
	}
}
