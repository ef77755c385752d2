/*
 * Finishes the BasicActivity it was built with whenever it receives a broadcast; BasicActivity
 * registers it in onStart for its finish action.
 */
package com.lorvoza.androidblind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcastReceiver extends BroadcastReceiver {
    final BasicActivity activity;
    
    public FinishBroadcastReceiver(BasicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
