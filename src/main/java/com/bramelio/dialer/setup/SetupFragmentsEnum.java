/*
 * Names the screens the setup flow can show, including registration and recovery.
 */
package com.bramelio.dialer.setup;

public enum SetupFragmentsEnum {
	WELCOME,
	MENU,
	WIZARD,
	WIZARD_CONFIRM,
	LINPHONE_LOGIN,
	GENERIC_LOGIN,
	REMOTE_PROVISIONING,
	ECHO_CANCELLER_CALIBRATION,REGISTER,RECOVER;
}
