package com.lorvoza.androidblind.adapter;

import android.widget.TextView;

/**
 * Caches a cell's views in its tag; detailView is the right-hand detail.
 */
final class TwoLineHolder {

	final TwoLineAdapter owner;
	
	TextView titleView = null;
	TextView subtitleView = null;
	TextView detailView = null;

	public TwoLineHolder(TwoLineAdapter owner, TextView title, TextView subtitle,
			TextView detail) {

		this.owner = owner;

		titleView = title;
		subtitleView = subtitle;
		detailView = detail;
	}
}
