/*
 * Click handler that keeps a CommonListView reference but does nothing on click, so clicks on its
 * view have no effect.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class CommonListNoOpListener implements android.view.View.OnClickListener {

    final CommonListView listView;

    CommonListNoOpListener(CommonListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(View v) {
    }
}
