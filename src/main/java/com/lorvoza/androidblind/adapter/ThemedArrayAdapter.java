/*
 * ArrayAdapter that recolors each row's text white when textMode is 0 and black otherwise; the
 * resource layout must have a TextView root, since the row view is cast to one.
 */
package com.lorvoza.androidblind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class ThemedArrayAdapter extends ArrayAdapter {

	private int textMode = 0; // 0 for white text, otherwise black text

	public ThemedArrayAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Affects rows bound after the call; rows already shown keep their color until rebound.
	 */
	public final void setTextMode(int textMode) {
		this.textMode = textMode;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		if (this.textMode == 0) {
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setTextColor(Color.BLACK);
		}

		return tv;
	}
};
