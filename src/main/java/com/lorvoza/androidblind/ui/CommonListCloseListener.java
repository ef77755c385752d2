/*
 * Click handler that calls finish() on the CommonListView it was given whenever the bound view is
 * clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class CommonListCloseListener implements android.view.View.OnClickListener {

    final CommonListView listView;

    CommonListCloseListener(CommonListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(View v) {
        listView.finish();
    }
}
