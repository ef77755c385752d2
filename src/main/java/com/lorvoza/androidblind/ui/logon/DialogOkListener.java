/*
 * When the positive button is pressed, closes both the clicked alert and Register's loading
 * dialog.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	final Register register;

	DialogOkListener(Register register) {
		this.register = register;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		register.loadingDialog.dismiss();
	}
}
