/*
 * Backs out of a TradeConfirm dialog: it dismisses the dialog, reports RESULT_CANCELED to the
 * caller and finishes the activity.
 */
package com.lorvoza.androidblind.ui.transaction;

import static android.app.Activity.RESULT_CANCELED;

import android.content.DialogInterface;

final class TradeConfirmCancelListener implements
		DialogInterface.OnClickListener {
	final TradeConfirm confirm;

	TradeConfirmCancelListener(TradeConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// setResult has to come before finish, or the starting activity would not receive the
		// cancel code.
		confirm.setResult(RESULT_CANCELED);
		confirm.finish();
	}
}
