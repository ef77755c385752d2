/*
 * Callback interface that receives a single int index id.
 */
package com.lorvoza.androidblind.view;

public interface OnIndexChangedListener {

	void onIndexChanged(int indexId);
}
