/*
 * Reports status 0 to the StatusListener when the tip text is tapped, but only after showStatus(3)
 * has set warningShown.
 */
package com.lorvoza.androidblind.dialog;

import android.view.View;

final class WarningClickListener implements View.OnClickListener {
	final StatusDialog dialog;
	WarningClickListener(StatusDialog statusdialog) {
		dialog = statusdialog;
	}

	public final void onClick(View v) {
		if (dialog.warningShown && null != dialog.listener)
			dialog.listener.onStatusSelected(0);
	}
}
