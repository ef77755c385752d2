/*
 * Reports status 1 to the dialog's StatusListener on click, and does nothing when no listener is
 * set.
 */
package com.lorvoza.androidblind.dialog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final StatusDialog dialog;

	CancelClickListener(StatusDialog statusdialog) {
		dialog = statusdialog;
	}

	public final void onClick(View v) {
		if (null != dialog.listener)
			dialog.listener.onStatusSelected(1);
	}
}
