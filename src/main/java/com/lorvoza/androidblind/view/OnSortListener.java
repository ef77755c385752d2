package com.lorvoza.androidblind.view;

/**
 * Called by header click listeners after titles and selection are updated.
 */
public interface OnSortListener {

	/**
	 * 排序 列表事件
	 * 
	 * @param index			0 | 1 | 2 | 3
	 * @param sortState		0 | 1 | -1
	 */
	void onSort(int index, int sortState);
}
