/*
 * Handles the confirming button of a TradeCancel dialog: it runs TradeCancel.cancelAll, dismisses
 * the dialog, then finishes the TradeCancel activity.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.DialogInterface;

final class TradeCancelConfirmListener implements
		DialogInterface.OnClickListener {
	final TradeCancel cancel;

	TradeCancelConfirmListener(TradeCancel cancel) {
		this.cancel = cancel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TradeCancel.cancelAll(cancel);
		dialog.dismiss();
		cancel.finish();
	}
}
