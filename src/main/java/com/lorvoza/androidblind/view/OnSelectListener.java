/*
 * Callback interface with one no-argument onSelect notification.
 */
package com.lorvoza.androidblind.view;

public interface OnSelectListener {

	/**
	 * KXInfoView 选择事件
	 */
	public abstract void onSelect();

}
