/*
 * Dialog button listener that dismisses the dialog, then finishes the activity only when
 * closeOnExit is set, which ActivityHandler does for act -1.
 */
package com.lorvoza.androidblind;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	final BasicActivity activity;
	
	ExitDialogListener(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	if (activity.closeOnExit) {
    		activity.finish();
    	}
	}

}
