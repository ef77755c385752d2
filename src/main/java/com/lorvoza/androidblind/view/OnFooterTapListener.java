package com.lorvoza.androidblind.view;

/**
 * Called by StockChartFooterClickListener only after the footer has data.
 */
public interface OnFooterTapListener {
	/**
	 * 点击页脚
	 * 
	 * @param side	-1（左半区） | 1（右半区） | 0 纯文本
	 */
	void onFooterTap(int side);
}
