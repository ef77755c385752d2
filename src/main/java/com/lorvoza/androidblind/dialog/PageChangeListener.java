/*
 * Loads a page's text when the user switches to it in InfoDialog, queuing the matching urls entry
 * with the page index as action.
 */
package com.lorvoza.androidblind.dialog;

import android.support.v4.view.ViewPager;

import com.lorvoza.androidblind.LorvozaApplication;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final InfoDialog dialog;

	PageChangeListener(InfoDialog infodialog) {
		dialog = infodialog;
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public final void onPageSelected(int i) {
		if (null != dialog.urls && i < dialog.urls.size()) {
			if (i >= 0 && i < dialog.pageViews.size()) {
				int j = 1 << i;
				// E.g. page 2 checks bit 4; a page whose reply has not arrived yet is queued
				// again.
				if ((dialog.loadedMask & j) != j) {
					LorvozaApplication.getInstance().getConnection().addToQueue(
							(String) dialog.urls.get(i), (byte) 0, dialog, i,
							true, false);
				}
			}
		}
	}
}
