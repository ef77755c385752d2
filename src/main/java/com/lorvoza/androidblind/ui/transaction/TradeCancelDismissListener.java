/*
 * Closes a TradeCancel dialog without acting: unlike the confirm listener, nothing is cancelled
 * and the activity stays open.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.DialogInterface;

final class TradeCancelDismissListener implements
		DialogInterface.OnClickListener {
	final TradeCancel cancel;

	TradeCancelDismissListener(TradeCancel cancel) {
		this.cancel = cancel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
