/*
 * Timer task that runs when the app-wide refresh flag is "1" or SelectedStock is in repeat mode.
 * It then posts message 5 to the screen's handler and reloads the data.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.LorvozaApplication;

import java.util.TimerTask;

final class SelectedStockRefreshTask extends TimerTask {
    final SelectedStock stock;

    SelectedStockRefreshTask(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void run() {
        if (LorvozaApplication.getInstance().refreshFlag.equals("1") || this.stock.repeatMode) {
            // run executes on the Timer's own thread. Only message 5 goes through the handler;
            // reload is called directly on that thread.
            this.stock.handler.sendEmptyMessage(5);
            this.stock.reload();
        }
    }
}
