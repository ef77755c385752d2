/*
 * Per-row view tag holding a table row's cell views, owning adapter and saved horizontal scroll
 * offset.
 */
package com.lorvoza.androidblind.adapter;

import android.widget.TextView;

final class CellHolder {
	TextView[] cells;
	int savedScrollX;
	final ScrollTableAdapter adapter;

	public CellHolder(ScrollTableAdapter adapter, TextView[] views) {
		this.adapter = adapter;
		cells = views;
		savedScrollX = 0;
	}
}
