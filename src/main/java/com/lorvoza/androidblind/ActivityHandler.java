/*
 * Dispatches messages posted to a BasicActivity's thread. The what code picks a toast, dialog,
 * progress-bar, reload or callback action. Afterwards the message's data bundle can flag the
 * activity to finish on exit, or launch another activity for a result. All of it is skipped while
 * ResponseGuard.blocked is set.
 */
package com.lorvoza.androidblind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvoza.androidblind.ui.logon.Register;
import com.lorvoza.androidblind.utils.ResponseGuard;

final class ActivityHandler extends Handler {
	
	final BasicActivity activity;
	
	ActivityHandler(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A blocked message is dropped whole, including any activity launch its bundle requests.
		if (ResponseGuard.blocked) {
			return;
		}
		Bundle bundle = msg.getData();

    	switch (msg.what) {
    	case 0: // toast message
    		activity.showToast(bundle.getString("msgVal"));
    		break;
    	case 1: // show resource dialog
    		activity.showResourceMessage(bundle.getInt("titId"), bundle.getInt("msgId"));
    		break;
    	case 2: // show alert message dialog
    		activity.showAlert(bundle.getInt("titId"), bundle.getString("msgVal"));
    		break;
    	case 4: // hide progress bar in titlebar
    		if (activity.titleProgress != null) {
    			activity.titleProgress.setVisibility(View.INVISIBLE);
    		}
    		break;
    	case 5: // show progress bar in titlebar
    		if (activity.titleProgress != null) {
    			activity.titleProgress.setVisibility(View.VISIBLE);
    		}
    		break;
    	case 6: // reload data
    		activity.onLoad();
    		break;
    	case 7: // hide activity progress bar 
    		if (activity.progressBar != null) {
    			activity.progressBar.setVisibility(View.GONE);
    		}
    		break;
    	case 21:
    		BasicActivity.onPreCreate();
    		break;
    	default: // callback
    		// Codes of 100 and up are shifted down before the callback, so what 103 reaches
    		// onMessage as 3; other unlisted codes do nothing here.
    		if (msg.what >=100) {
    			activity.onMessage(msg.what - 100, msg.obj);
    			break;
    		}
    	}
    	
    	// These steps run after every case; getInt yields 0 for a missing key, so a bundle without
    	// "act" launches nothing.
    	int activityId = bundle.getInt("act");
    	int reqCode = bundle.getInt("reqCode");
    	
    	if (activityId == -1) {
    		activity.closeOnExit = true;
    	}
    	if (activityId > 0 && reqCode > 0) { // start the requested activity for a result
    		Class<?> activityClass;
    		// Only 2 maps to Register; 1 and any other positive id open LorvozaMainFrame.
    		switch(activityId) {
    		case 2:
    			activityClass = Register.class;
    			break;
    		case 1:
    		default:
    			activityClass = LorvozaMainFrame.class;
    			break;
    		}
    		Intent intent = new Intent(activity, activityClass);
    		intent.putExtra("args", bundle.getBundle("postData") );
            activity.startActivityForResult(intent, reqCode);
    	}

    	super.handleMessage(msg);
    }
}
