/*
 * Closes a TransactionMenu dialog without logging out or finishing the activity; only the dialog
 * itself is dismissed.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.DialogInterface;

final class TransactionMenuDismissListener implements
		DialogInterface.OnClickListener {
	final TransactionMenu menu;

	TransactionMenuDismissListener(TransactionMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
