/*
 * Adapter for a table whose first column stays fixed while the other columns scroll horizontally
 * together under a title row owned by ScrollListView. Each entry of rows is a list of maps, and
 * the "text" value of each map fills one cell. getView builds a row from a fixed part and a
 * scrolling part, reuses it through a CellHolder tag, and collects each scrolling part in rowViews
 * so the parts can be scrolled as a group. notifyDataSetChanged measures the title and cell texts
 * and writes the same widths to the title row and to columnParams, which every cell shares. It
 * also fixes the alignment of each column and clamps scrollX; until it runs, cells use
 * minColumnWidth and an alignment guessed from their own text.
 */
package com.lorvoza.androidblind.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public final class ScrollTableAdapter extends BaseAdapter {
	private Context context;
	private List rowViews; // 当前已显示各行的滚动区域view
	private List rows; // 所有行数据，每行是一个由map组成的列表，map中key=text对应要显示的文本
	private LinearLayout.LayoutParams[] columnParams; // 各列的布局参数
	/**
	 * Per-column alignment taken from row 0 in notifyDataSetChanged; it is null until then, so
	 * getView guesses alignment from each new row's own text.
	 */
	private int[] gravities;
	private int minColumnWidth;
	/**
	 * When false, notifyDataSetChanged gives every column minColumnWidth whatever its text.
	 */
	private boolean fitToContent;
	private ScrollListView scrollListView;
	/**
	 * Horizontal offset applied to the scrolling part of every row; it is set by setScrollX and
	 * clamped in notifyDataSetChanged.
	 */
	private int scrollX;
	/**
	 * Used to measure text widths when sizing columns.
	 */
	private Paint textPaint;

	public ScrollTableAdapter(Context context, List data,
			ScrollListView listView) {
		int cx = LorvozaApplication.getInstance().getDisplayMetrics(context).widthPixels;
		int cy = LorvozaApplication.getInstance().getDisplayMetrics(context).heightPixels;
		// A quarter of the shorter screen side, so the minimum is the same in either orientation;
		// e.g. 720x1280 gives 720 >> 2 = 180 px.
		if (cx > cy) {
			minColumnWidth = cy >> 2;
		} else {
			minColumnWidth = cx >> 2;
		}
		this.context = context;
		rowViews = new ArrayList();
		columnParams = null;
		gravities = null;
		scrollListView = listView;
		textPaint = new Paint();
		float scale=LorvozaApplication.getInstance().scale;
		textPaint.setTextSize(26.0F * scale);// 使用同图形大小比例一致的字体字号
		textPaint.setAntiAlias(true);
		rows = data;
		scrollX = 0;
		fitToContent = true;
	}

	public final List getRowViews() {
		return rowViews;
	}

	public final void setScrollX(int scrollX) {
		this.scrollX = scrollX;
	}

	public final int getCount() {
		return null != rows ? rows.size() : 0;
	}

	public final Object getItem(int i) {
		return i;
	}

	public final long getItemId(int i) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// LinearLayout中包括两个LinearLayout，分别用于固定列和滚动列显示

		TextView[] textView = null;
		LinearLayout layout;
		if (convertView instanceof LinearLayout) {
			layout = (LinearLayout) convertView;
		} else {
			// convertView不是LinearLayout的时候新建一个
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, 8, 0, 8);

			LinearLayout lockedLayout = new LinearLayout(context);
			lockedLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout scrollingLayout = new LinearLayout(context);
			scrollingLayout.setOrientation(LinearLayout.HORIZONTAL);

			// The column count comes from the row being built, but columnParams is sized only
			// once, so rows are expected to have as many columns as the first row built.
			int len = ((java.util.List) rows.get(position)).size();
			textView = new TextView[len];
			if (null == columnParams) {
				// 初始化所有列的布局参数
				columnParams = new LinearLayout.LayoutParams[len];
			}
			for (int i = 0; i < len; i++) {
				textView[i] = new TextView(context);
				textView[i].setTextSize(26.0F);

				// Each column's LayoutParams object is shared by all rows, so widths written later
				// in notifyDataSetChanged reach every row through the same object.
				if (null == columnParams[i]) {
					columnParams[i] = new LinearLayout.LayoutParams(
							minColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				textView[i].setPadding(3, 8, 3, 8);
				TextPaint paint = textView[i].getPaint();
				paint.setAntiAlias(true);// 抗锯齿
				if (i == 0) {
					// 第一列放入左侧固定区域
					textView[i].setGravity(Gravity.CENTER);
					lockedLayout.addView(textView[i]);
				} else {
					// A leading '-' or digit is treated as a number and right-aligned, as is an
					// empty cell, while other text is centered; e.g. "-1.25" goes right and "abc"
					// is centered.
					if (null == gravities) {
						String text = ((java.util.Map) ((java.util.List) rows.get(position)).get(i)).get("text").toString();

						if (text.length() > 0) {
							char ch = text.charAt(0);
							if ('-' == ch || ('0' <= ch && '9' >= ch)) {
								textView[i]
										.setGravity(Gravity.CENTER_VERTICAL
												| Gravity.RIGHT);
							} else {
								textView[i].setGravity(Gravity.CENTER);
							}
						} else {
							textView[i].setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
						}
					} else {
						textView[i].setGravity(gravities[i]);
					}
					// 固定第一列之后的各列都是数据列，放入右侧可以滚动区域
					scrollingLayout.addView(textView[i]);
				}
				textView[i].setSingleLine(true);
			}
			// The scrolling part must be the second child, because getView later finds it with
			// getChildAt(1).
			layout.addView(lockedLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			layout.addView(scrollingLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 从用户参数中取出(初始化)用于显示滚动列数据的CellHolder
		CellHolder holder = (CellHolder) layout.getTag();
		// A freshly built row has no tag yet, so its new TextView array becomes the holder; reused
		// rows keep the cells they were built with.
		if (null == holder) {
			holder = new CellHolder(this, textView);
			layout.setTag(holder);
		}

		int len = holder.cells.length;
		for (int i = 0; i < len; i++) {
			// 填充目前这一行中的每一个数据格，使其对准标题行
			holder.cells[i].setText(((java.util.Map) ((java.util.List) rows.get(position)).get(i)).get("text").toString());

			// 文字颜色适配背景色
			holder.cells[i].setTextColor(NavHelper.currentContrastColor());

			holder.cells[i].setLayoutParams(columnParams[i]);
			if (position % 2 == 0) {
				// 双数行不设背景
				layout.setBackgroundResource(0);
			} else {
				// 单数行使用行背景色
				layout.setBackgroundResource(R.color.rowcolor);
			}
		}

		// 找到存放数据的列，并滚动到之前用户要求的位置
		View scrollingPart = layout.getChildAt(1);
		// A row scrolls to the shared offset when that offset differs from the holder's saved
		// value, so recycled rows line up with the title row.
		if (scrollX != holder.savedScrollX) {
			scrollingPart.scrollTo(scrollX, 0);
		}
		// The same view is appended again each time its row is rebound; the list is emptied only
		// in notifyDataSetChanged.
		rowViews.add(scrollingPart);
		return layout;
	}

	public final void notifyDataSetChanged() {
		int rowCount = rows.size();
		if (rowCount > 0) {
			int len = ((java.util.List) rows.get(0)).size();
			java.util.Map m;
			LinearLayout.LayoutParams[] params = scrollListView.getColumnParams();
			TextView[] views = scrollListView.getColumnViews();

			// Widths are recomputed only when row 0, the title params and the title views all have
			// the same column count; otherwise only the list refresh happens.
			if (len == params.length && len == views.length) {
				if (null == columnParams) {
					columnParams = new LinearLayout.LayoutParams[len];
				}
				if (null == gravities) {
					gravities = new int[len];
				}
				int[] columnWidths = new int[len];
				int totalWidth = 0;
				for (int i = 0; i < len; i++) {
					columnWidths[i] = (int) textPaint.measureText(views[i]
							.getText().toString());

					if (null == columnParams[i]) {
						columnParams[i] = new LinearLayout.LayoutParams(
								minColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					}

					for (int j = 0; j < rowCount; j++) {
						m = (java.util.Map) ((java.util.List) rows.get(j)).get(i);
						int w = (int) textPaint.measureText(m.get("text").toString());
						if (w > columnWidths[i]) {
							columnWidths[i] = w;
						}
					}

					// 大于minColumnWidth才可以自适应，否则一直按照最小宽度minColumnWidth来处理
					columnWidths[i] += 30;
					// The width is the widest of the title and all cell texts plus 30 px, raised
					// to minColumnWidth if smaller; e.g. a widest text of 120 gives 150, which
					// becomes 180 when the minimum is 180, while 200 gives 230.
					if (columnWidths[i] < minColumnWidth || !fitToContent) {
						columnWidths[i] = minColumnWidth;
					}

					// Column 0 is the fixed column and is left out, so totalWidth measures only
					// the scrolling part.
					if (i > 0) {
						totalWidth += columnWidths[i];
					}
					// 设置单元格真实宽度，以及上方标题行的宽度
					params[i].width = columnWidths[i];
					columnParams[i].width = columnWidths[i];
					views[i].setLayoutParams(params[i]);

					// Alignment is taken only from row 0's text, with the same rule as getView,
					// and then applies to every row built afterwards.
					String text = ((java.util.Map) ((java.util.List) rows
							.get(0)).get(i)).get("text")
							.toString();

					if (text.length() > 0) {
						char ch = text.charAt(0);
						if ('-' == ch || ('0' <= ch && '9' >= ch)) {
							gravities[i] = Gravity.CENTER_VERTICAL
									| Gravity.RIGHT;
						} else {
							gravities[i] = Gravity.CENTER;
						}
					} else {
						gravities[i] = Gravity.CENTER_VERTICAL
								| Gravity.RIGHT;
					}

					if (0 == i) {
						views[i].setGravity(Gravity.CENTER);
					} else {
						views[i].setGravity(gravities[i]);
					}
				}
				int titleWidth = scrollListView.getTitleRow().getWidth();
				// 如果出现显示滚动超屏的情况，修复这种状况
				if (totalWidth - titleWidth < scrollX) {
					scrollX = totalWidth - titleWidth;
					// 修复标题行
					scrollListView.getTitleRow().scrollTo(scrollX, 0);
				}
			}
		} else if (0 == rowCount) {
			// rowCount == 0时，需要用特殊的方式重置其尺寸
			TextView[] views = scrollListView.getColumnViews();
			LinearLayout.LayoutParams[] params = scrollListView.getColumnParams();
			// With no rows, only the title row is sized, from its own text plus 30 px with the
			// same minimum; cell params stay as they were.
			for (int i = views.length - 1; i >= 0; i--) {
				int w = (int) textPaint.measureText(views[i].getText().toString());
				w = w + 30;
				if (w < minColumnWidth) {
					w = minColumnWidth;
				}
				params[i].width = w;
				views[i].setLayoutParams(params[i]);
			}
		}
		// Cleared before the refresh so that rowViews is rebuilt by the getView calls that follow.
		rowViews.clear();
		super.notifyDataSetChanged();
	}
}
