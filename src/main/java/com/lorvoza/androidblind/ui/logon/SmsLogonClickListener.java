/*
 * A tap on the tip view starts Register's SMS logon, which sends the SMS and shows the progress
 * dialog.
 */
package com.lorvoza.androidblind.ui.logon;

import android.view.View;

final class SmsLogonClickListener implements View.OnClickListener {
	final Register register;
	SmsLogonClickListener(Register register) {
		this.register = register;
	}

	@Override
	public final void onClick(View view) {
		register.startSmsLogon();
	}
}
