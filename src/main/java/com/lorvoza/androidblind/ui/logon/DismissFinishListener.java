/*
 * Click handler that dismisses the given dialog and then finishes the logon activity, so the
 * dialog closes before the activity that hosts it.
 */
package com.lorvoza.androidblind.ui.logon;

import android.app.Dialog;
import android.view.View;

final class DismissFinishListener implements View.OnClickListener {

	final LorvozaLogon logon;

	DismissFinishListener(LorvozaLogon logon, Dialog dialog) {
		this.logon = logon;
		this.dialog = dialog;
	}

	private final Dialog dialog;

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		this.logon.finish();
	}
}
