/*
 * Confirms leaving the transaction menu: it logs out through the static TransactionMenu.logout,
 * dismisses the dialog and finishes the menu activity.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.DialogInterface;

final class TransactionMenuConfirmListener implements
		DialogInterface.OnClickListener {
	final TransactionMenu menu;

	TransactionMenuConfirmListener(TransactionMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TransactionMenu.logout();
		dialog.dismiss();
		menu.finish();
	}
}
