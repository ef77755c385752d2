/*
 * Forwards a click on its view to StockTrading.validateAndConfirm, where all checking and
 * confirming take place.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.view.View;
import android.view.View.OnClickListener;

final class TradingClickListener implements OnClickListener {
	final StockTrading trading;

	TradingClickListener(StockTrading trading) {
		this.trading = trading;
	}

	@Override
	public final void onClick(View v) {
		trading.validateAndConfirm();
	}
}
