/*
 * Sets vertical orientation in its constructor, overriding any orientation attribute given in
 * layout XML.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HQRepeatView extends LinearLayout {

	public HQRepeatView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(LinearLayout.VERTICAL);
	}

}
