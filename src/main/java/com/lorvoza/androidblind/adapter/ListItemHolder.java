/*
 * Holds the six view references ListItemAdapter stores as a cell's tag; they are set once when the
 * cell is built and rebound by the adapter on each later getView.
 */
package com.lorvoza.androidblind.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a cell's views in its tag so recycled rows skip rebuilding.
 */
final class ListItemHolder {

	final ListItemAdapter owner;
	
	TextView titleView = null;
	TextView subtitleView = null;
	TextView detailView = null;
	TextView valueView = null;
	TextView changeView = null;
	ImageView iconView = null;

	public ListItemHolder(ListItemAdapter owner, TextView title, TextView subTitle,
			TextView detail, TextView value, TextView change, ImageView icon) {

		this.owner = owner;

		titleView = title;
		subtitleView = subTitle;
		detailView = detail;
		valueView = value;
		changeView = change;
		iconView = icon;
	}
}
