/*
 * Writes fetched text into the InfoDialog page whose index is msg.what and sets that page's bit in
 * loadedMask. It ignores out-of-range indices and pages that do not hold exactly one child view.
 */
package com.lorvoza.androidblind.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.TextView;

final class InfoHandler extends Handler {
	final InfoDialog dialog;

	InfoHandler(InfoDialog infodialog) {
		super();
		dialog = infodialog;
	}

	public final void handleMessage(Message msg) {
		String s = (String) msg.obj;
		int i = msg.what;
		if (i >= 0 && i < dialog.pageViews.size()) {
			ScrollView sv = (ScrollView) dialog.pageViews.get(i);
			if (sv.getChildCount() == 1) {
				TextView tv = (TextView) sv.getChildAt(0);
				tv.setText(s);
				dialog.loadedMask = dialog.loadedMask | 1 << i;
			}
		}
	}
}
