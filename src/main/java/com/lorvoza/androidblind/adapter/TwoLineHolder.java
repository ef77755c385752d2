package com.lorvoza.androidblind.adapter;

import android.widget.TextView;

/**
 * firstView is the title, secondView the subtitle line, and thirdView the right-hand detail.
 */
final class TwoLineHolder {

	final TwoLineAdapter owner;
	
	TextView firstView = null;
	TextView secondView = null;
	TextView thirdView = null;

	public TwoLineHolder(TwoLineAdapter owner, TextView first, TextView second,
			TextView third) {

		this.owner = owner;

		firstView = first;
		secondView = second;
		thirdView = third;
	}
}
