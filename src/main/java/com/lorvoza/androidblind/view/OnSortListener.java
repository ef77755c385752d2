package com.lorvoza.androidblind.view;

/**
 * Called by header click listeners after titles and selection are updated.
 */
public interface OnSortListener {

	/**
	 * 排序 列表事件
	 * 
	 * @param index			the tapped column: 0 to 3 in TabletHeaderView, any title column in ScrollListView
	 * @param sortState		0 | 1 | -1
	 */
	void onSort(int index, int sortState);
}
