/*
 * Adapter from a view's click callback to the held BasicActivity: it keeps the activity passed at
 * construction and has no other state.
 */
package com.lorvoza.androidblind;

import android.view.View;
import android.view.View.OnClickListener;

final class LeftButtonClickListener implements OnClickListener {
	
	final BasicActivity activity;
	
	LeftButtonClickListener(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Any click runs the activity's onLeftButton action.
		activity.onLeftButton();
	}
}
