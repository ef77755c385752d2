/*
 * When a StockTrading field loses focus, this re-queries the stock if the price text has changed
 * since the last blur and the stock code is six characters long.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class TradingFocusListener implements OnFocusChangeListener {
	final StockTrading trading;

	TradingFocusListener(StockTrading trading) {
		this.trading = trading;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			return;
		if (!trading.priceEdit.getText().toString().equals(trading.lastInput)) {
			if (trading.stockCodeEdit.getText().length() == 6)
				trading.queryStock();
		}
		// lastInput is updated on every blur, so leaving the field again with the same text does
		// not query again.
		trading.lastInput = trading.priceEdit.getText().toString();
	}
}
