/*
 * Main-thread message handler for the capital query tabs: a message whose what is 0 triggers their
 * onLoad, and every message then goes to the base Handler.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.os.Handler;
import android.os.Message;

final class CapitalQueryHandler extends Handler {
    final CapitalQueryTabs tabs;

    CapitalQueryHandler(CapitalQueryTabs tabs) {
        super();
        this.tabs = tabs;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                this.tabs.onLoad();
                break;
            }
        }
        super.handleMessage(message);
    }
}
