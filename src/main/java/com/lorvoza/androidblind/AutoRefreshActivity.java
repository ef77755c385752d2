/*
 * Ties the periodic refresh timer to visibility: it is stopped before the activity pauses and
 * started again before it resumes.
 */
package com.lorvoza.androidblind;

/**
 * 特殊基类，用于实现数据自动更新的功能。
 */
public class AutoRefreshActivity extends BasicActivity {
    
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
