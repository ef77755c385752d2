/*
 * Once the trading screen's stock code field holds six characters, clears the old lookup and
 * available quantity, hides the keyboard and requests fresh data.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.text.Editable;
import android.text.TextWatcher;

final class StockTradingTextWatcher implements TextWatcher {
    final StockTrading trading;

    StockTradingTextWatcher(StockTrading trading) {
        this.trading = trading;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Tests the field's whole text, not the change arguments, so each edit that leaves exactly
        // six characters starts a new request.
        if (trading.stockCodeEdit.getText().length() == 6) {
            trading.resetLookup();
            trading.clearAvailableNum();
            trading.inputMethod.hideSoftInputFromWindow(trading.getCurrentFocus().getWindowToken(), 0);
            trading.requestData();
        }
    }
}
