/*
 * Dialog button listener that dismisses the dialog and then runs the static
 * LorvozaActivity.onPreLoad, which takes no activity instance.
 */
package com.lorvoza.androidblind;

import android.content.DialogInterface;

final class LorvozaActivityDialogListener implements DialogInterface.OnClickListener {
	
	final LorvozaActivity activity;
	
	LorvozaActivityDialogListener(LorvozaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		LorvozaActivity.onPreLoad();
	}
}
