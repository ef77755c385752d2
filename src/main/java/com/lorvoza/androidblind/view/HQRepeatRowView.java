/*
 * Adds nothing to View beyond the constructor that layout inflation calls.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HQRepeatRowView extends View {

	public HQRepeatRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
