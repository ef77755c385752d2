/*
 * Dialog button handler that records the update as skipped on the logon screen, repeats its
 * automatic request and then closes the dialog.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
	final LorvozaLogon logon;

	RetryDialogListener(LorvozaLogon logon) {
		this.logon = logon;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		LorvozaLogon.markUpdateSkipped(logon);
		logon.autoRequest();
		dialog.dismiss();
	}
}
