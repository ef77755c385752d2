/*
 * Dismisses the owning InfoDialog when its close button is clicked.
 */
package com.lorvoza.androidblind.dialog;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final InfoDialog dialog;

	CloseClickListener(InfoDialog infodialog) {
		dialog = infodialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
