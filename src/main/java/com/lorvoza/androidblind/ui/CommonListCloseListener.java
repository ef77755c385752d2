package com.lorvoza.androidblind.ui;

import android.view.View;

/**
 * Closes the list activity on click.
 */
final class CommonListCloseListener implements android.view.View.OnClickListener {

    final CommonListView listView;

    CommonListCloseListener(CommonListView m) {
        listView = m;
    }

    @Override
    public final void onClick(View me) {
        listView.finish();
    }
}
