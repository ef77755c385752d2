package com.lorvoza.androidblind;

import android.view.View;
import android.view.View.OnClickListener;

final class AfterCreateClickListener implements OnClickListener {
	
	final BasicActivity activity;
	
	AfterCreateClickListener(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Any click reruns the activity's onAfterCreate step.
		activity.onAfterCreate();
	}
}
