/*
 * Closes the NewsListMenu activity it was built with when the bound view is clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class NewsMenuCloseListener implements View.OnClickListener {
    final NewsListMenu menu;

    NewsMenuCloseListener(NewsListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        this.menu.finish();
    }
}
