/*
 * Accepts a TradeConfirm dialog by calling TradeConfirm.submitWithoutRiskCheck on the stored
 * activity, then dismisses the dialog while leaving the activity open.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.DialogInterface;

final class TradeConfirmOkListener implements DialogInterface.OnClickListener {
	final TradeConfirm confirm;

	TradeConfirmOkListener(TradeConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TradeConfirm.submitWithoutRiskCheck(confirm);
		dialog.dismiss();
	}
}
