package com.lorvoza.androidblind.view;

/**
 * Receives the pull direction when a pull is released: -1 header (previous page), 1 footer (next page).
 */
public interface OnRefreshListener {

	void onRefresh(int direction);
}
