/*
 * Handles the confirm button on the registration screen by checking the typed phone number and
 * then asking Register for a serial.
 */
package com.lorvoza.androidblind.ui.logon;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final Register register;

	ConfirmClickListener(Register register) {
		this.register = register;
	}

	@Override
	public final void onClick(View view) {
		String phoneNum = register.phoneInput.getText().toString();
		// Only an entry of exactly 11 characters passes, so a 10-character entry shows the
		// wrong-number toast; the characters themselves are not checked.
		if (phoneNum.length() == 11) {
			register.requestSerial(phoneNum);
		} else {
			register.showWrongPhoneNum();
		}
	}
}
