package com.lorvoza.androidblind.ui.logon;

import android.view.View;

final class QuickLogonClickListener implements View.OnClickListener {
	final Register register;

	QuickLogonClickListener(Register _register) {
		register = _register;
	}

	@Override
	public final void onClick(View view) {
		register.startSmsLogon();
	}
}
