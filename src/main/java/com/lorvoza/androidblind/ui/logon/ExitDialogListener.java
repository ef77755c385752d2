/*
 * Dialog button handler that closes the dialog and then finishes the logon activity.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final LorvozaLogon logon;

	ExitDialogListener(LorvozaLogon logon) {
		this.logon = logon;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		logon.finish();
	}
}
