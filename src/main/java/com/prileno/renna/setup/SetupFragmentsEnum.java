/*
 * Names the setup screens, from welcome and menu through wizard, logins, provisioning, echo
 * calibration, phone registration, code validation and account activation.
 */
package com.prileno.renna.setup;

public enum SetupFragmentsEnum {
	WELCOME,
	MENU,
	WIZARD,
	WIZARD_CONFIRM,
	LINPHONE_LOGIN,
	GENERIC_LOGIN,
	REMOTE_PROVISIONING,
	ECHO_CANCELLER_CALIBRATION,
	REGISTER_PHONE,
	CODE_VALIDATE,
	ACTIVATE_ACCOUNT
}
