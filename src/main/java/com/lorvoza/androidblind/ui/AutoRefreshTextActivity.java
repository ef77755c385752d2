/*
 * Stops the base text activity's periodic refresh while paused and restarts it on each resume.
 */
package com.lorvoza.androidblind.ui;

public class AutoRefreshTextActivity extends TextActivity {

    @Override
    protected void onPause() {
        stopRefresh();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startRefresh();
        super.onResume();
    }
}
