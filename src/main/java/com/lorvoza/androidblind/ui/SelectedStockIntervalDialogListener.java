/*
 * Sets the auto-refresh interval from a list dialog choice. Refreshing is stopped, the interval
 * recomputed and saved as a setting, and refreshing is restarted so the timer uses the new value.
 */
package com.lorvoza.androidblind.ui;

import android.content.DialogInterface;

import com.lorvoza.androidblind.LorvozaApplication;

final class SelectedStockIntervalDialogListener implements DialogInterface.OnClickListener {
    final SelectedStock stock;

    SelectedStockIntervalDialogListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.stock.stopRefresh();
        // Item 0 means 30 seconds; any other item n means n minutes, e.g. item 2 gives 120
        // seconds.
        if (whichButton == 0) {
            this.stock.refreshSeconds = 30;
        } else {
            this.stock.refreshSeconds = whichButton * 60;
        }
        LorvozaApplication.getInstance().getSettings().setValue(39, String.valueOf(this.stock.refreshSeconds));
        this.stock.startRefresh();
    }
}
