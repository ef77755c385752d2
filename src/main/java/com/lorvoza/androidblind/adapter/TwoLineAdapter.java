/*
 * Binds each item map into a RelativeLayout cell. "text1" is measured against the shorter screen
 * side and split across a title and subtitle line, and "text2" sits at the right as a detail.
 * Cells are built once and their views cached in a TwoLineHolder tag for reuse.
 */
package com.lorvoza.androidblind.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.List;
import java.util.Map;

public final class TwoLineAdapter extends BaseAdapter {
	
	// data items
	private Context context;
	private List items;
	/**
	 * Paint of a size-22 sample TextView, matching the title's size, so measureText predicts how
	 * wide the title line renders.
	 */
	private TextPaint textPaint = null;

	public TwoLineAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		
		TextView sampleTV = new TextView(context);
		sampleTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		sampleTV.setTextSize(22);
		textPaint = sampleTV.getPaint();
	}

	public final int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout.LayoutParams params = null;

		RelativeLayout cell = null;

		TextView titleView = null;
		TextView subtitleView = null;
		TextView detailView = null;
		
		if (!(convertView instanceof RelativeLayout)) {
			cell = new RelativeLayout(context);
			cell.setPadding(10, 10, 10, 10);
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			titleView = new TextView(context);
			titleView.setTextSize(22);
			titleView.setSingleLine(true);
			// Ids derive from the position at build time, 201 and 203 for position 2, so the
			// layout rules below can refer to them; a recycled cell keeps its own ids.
			titleView.setId(position * 100 + 1);

			cell.addView(titleView, params);
			
			// The detail sits at the right below the title; the subtitle, added next, fills the
			// left up to the detail.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.BELOW, position * 100 + 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			detailView = new TextView(context);
			detailView.setTextSize(20);
			detailView.setPadding(10, 0, 0, 0);
			detailView.setSingleLine(true);
			detailView.setId(position * 100 + 3);

			cell.addView(detailView, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.BELOW, position * 100 + 1);
			params.addRule(RelativeLayout.LEFT_OF, position * 100 + 3);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			subtitleView = new TextView(context);
			subtitleView.setTextSize(22);
			subtitleView.setSingleLine(true);
			subtitleView.setEllipsize(TextUtils.TruncateAt.END);

			cell.addView(subtitleView, params);
		} else {
			cell = (RelativeLayout) convertView;
		}

		TwoLineHolder holder = (TwoLineHolder)cell.getTag();
		if (holder == null) {
			holder = new TwoLineHolder(this, titleView, subtitleView, detailView);
			cell.setTag(holder);
		}
				
		// Each item must hold an Integer "color1" and values under "text1" and "text2".
		int textColor1 = ((Integer)((Map<String, Object>)items.get(position)).get("color1"));
		String text1 = ((Map<String, Object>)items.get(position)).get("text1").toString();
		int width = (int) textPaint.measureText(text1);
		
		int pixWidth = LorvozaApplication.getInstance().getDisplayMetrics(context).widthPixels;
		int pixHeight = LorvozaApplication.getInstance().getDisplayMetrics(context).heightPixels;
		// Usable line width is the shorter screen side less 30, so 690 at 720 by 1280.
		int maxLineWidth = pixWidth > pixHeight ? pixHeight - 30 : pixWidth - 30;
		String line1 = "";
		String line2 = "";
		// long text
		if (width > maxLineWidth) {
			// For width 900 and limit 690 this gives 1, rounded up to 2, so a 40-character text
			// gets a first guess of 20.
			int lineCount = width / maxLineWidth;
			if (width % maxLineWidth != 0)
				++lineCount; // calculate line count

			int cutPos = text1.length(); // initial guess for the cut position
			cutPos /= lineCount;

			// get accurate cut position
			while ((int) textPaint.measureText(text1
					.substring(0, cutPos)) <= maxLineWidth)
				++cutPos;
			// The loop stops at the first prefix that overflows, so stepping back gives the
			// longest fitting prefix; if the first guess already overflows, the cut lands one
			// character before it.
			--cutPos; // step back to the last fitting position

			if (cutPos > text1.length()) {
				cutPos = text1.length();
			}

			// cut text
			if (cutPos == text1.length()) {
				line1 = text1;
			} else {
				line1 = text1.substring(0, cutPos);
				line2 = text1.substring(cutPos);
			}

		} else { // non-long text
			line1 = text1;
		}

		holder.titleView.setText(line1);
		holder.titleView.setTextColor(NavHelper.currentContrastColor());
		holder.subtitleView.setText(line2);
		holder.subtitleView.setTextColor(NavHelper.currentContrastColor());
		holder.detailView.setText(((Map<String, Object>)items.get(position)).get("text2").toString());
		holder.detailView.setTextColor(NavHelper.currentContrastColor());
		
		return cell;
	}

}
