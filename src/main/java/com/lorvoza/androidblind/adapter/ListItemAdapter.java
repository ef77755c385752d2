/*
 * Binds rows whose items are lists of maps. Each cell is a horizontal LinearLayout built in code
 * once, with its views cached in a ListItemHolder tag, and each getView refills them from entries
 * 0 to 5. Column widths come from the shorter screen side and are fixed in the constructor, so
 * rotation keeps the same widths. The compact flag, set once, picks the width split and how entry
 * 4 is shown.
 */
package com.lorvoza.androidblind.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.List;
import java.util.Map;

/**
 * Builds rows in code: title, icon, detail, value and change cells; compact rows fill the change
 * cell only from a fifth entry. Each item is a list of maps with "text" keys.
 */
public final class ListItemAdapter extends BaseAdapter {
	
	// data items
	private boolean compact = false;// true for 4 fields, false for 5 fields
	private Context context;
	/**
	 * Each element is a List of Maps; entries 0 to 3 must exist and each needs a "text" value.
	 */
	private List items;
	private LinearLayout.LayoutParams leftParams;
	private LinearLayout.LayoutParams middleParams;
	private LinearLayout.LayoutParams rightParams;
	private LinearLayout.LayoutParams fullParams;

	public ListItemAdapter(Context context, List items, boolean compact) {
		this.context = context;
		this.items = items;
		this.compact = compact;
		
		int pixWidth = LorvozaApplication.getInstance().getDisplayMetrics(context)
				.widthPixels;
		int pixHeight = LorvozaApplication.getInstance().getDisplayMetrics(context)
				.heightPixels;
		// Shorter side; for a 720 by 1280 screen this is 720.
		int minSide = (pixWidth > pixHeight) ? pixHeight : pixWidth;
		// Compact rows split it into three equal thirds, 240 pixels each at 720.
		if (compact) {
			leftParams = new LinearLayout.LayoutParams(minSide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			middleParams = new LinearLayout.LayoutParams(minSide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			rightParams = new LinearLayout.LayoutParams(minSide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// Non-compact widths: at 720 the quarter is 180, giving 195, 190 and 165 pixels, with
			// the rest left for the change cell.
			int quarter = minSide >> 2;
			leftParams = new LinearLayout.LayoutParams(quarter + 15,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			middleParams = new LinearLayout.LayoutParams(quarter + 10,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rightParams = new LinearLayout.LayoutParams(quarter - 15,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// Used for the change cell, the row's last child.
		fullParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	public final int getCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Returns the position itself, not the row data, and item ids are always 0.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {

		LinearLayout.LayoutParams params = null;

		LinearLayout cell = null;

		TextView titleView = null;
		TextView subtitleView = null;
		TextView detailView = null;
		TextView valueView = null;
		TextView changeView = null;
		ImageView iconView = null;
		
		// A null or non-LinearLayout convertView builds a fresh cell; a recycled one keeps its
		// views and holder.
		if (!(convertView instanceof LinearLayout)) {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.HORIZONTAL);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			cell.setPadding(0, 5, 10, 5);

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout textArea = new LinearLayout(context);
			textArea.setOrientation(LinearLayout.VERTICAL);

			LinearLayout layout2 = new LinearLayout(context);
			layout2.setGravity(Gravity.CENTER_VERTICAL);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.weight = 1;
			
			titleView = new TextView(context);
			titleView.setTextSize(22);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			iconView = new ImageView(context);
			iconView.setImageResource(R.drawable.ldnum);

			textArea.addView(layout2, params);

			subtitleView = new TextView(context);
			subtitleView.setTextSize(22);
			subtitleView.setSingleLine();
			subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			textArea.addView(subtitleView, params);

			textArea.setPadding(3, 1, 3, 1);

			// Children are added left to right: title, icon, detail, value, change.
			cell.addView(titleView, leftParams);
			cell.addView(iconView);

			detailView = new TextView(context);
			detailView.setTextSize(22);
			detailView.setSingleLine();
			detailView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			detailView.setPadding(3, 1, 3, 1);
			detailView.getPaint().setAntiAlias(true);

			cell.addView(detailView, middleParams);

			valueView = new TextView(context);
			valueView.setTextSize(22);
			valueView.setSingleLine();
			valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			valueView.setPadding(3, 1, 15, 1);
			valueView.getPaint().setAntiAlias(true);

			cell.addView(valueView, rightParams);

			// changeView exists in both modes; compact rows fill it only from a fifth entry.
			changeView = new TextView(context);
			changeView.setTextSize(22);
			changeView.setSingleLine();
			changeView.setGravity(Gravity.CENTER);
			changeView.setPadding(3, 1, 3, 1);
			changeView.getPaint().setAntiAlias(true);
			
			cell.addView(changeView, fullParams);
		} else {
			cell = (LinearLayout) convertView;
		}

		// The tag is null only on a freshly built cell, so the local views are used just then; a
		// recycled LinearLayout must carry this adapter's holder or its views would be null.
		ListItemHolder holder = (ListItemHolder) cell.getTag();
		if (holder == null) {
			holder = new ListItemHolder(this, titleView, subtitleView, detailView,
					valueView, changeView, iconView);
			cell.setTag(holder);
		}
				
		// Entry 1 is appended on a second line after spaceOut when it is non-empty; for entries
		// "ABC" and "Alpha" the title becomes "ABC", CR LF, then spaceOut("Alpha").
		String title = ((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(0)).get("text").toString();
		String name = ((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(1)).get("text").toString();
		if (name != null && !name.equals("")) {
			title += "\r\n";
			title += NetworkUtil.spaceOut(name);
		}
		holder.titleView.setText(title);
		// Every text view is colored with the current contrast color on each bind, so theme
		// changes reach recycled rows.
		holder.titleView.setTextColor(NavHelper.currentContrastColor());
		
        holder.subtitleView.setText(((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(1)).get("text").toString());		
        holder.subtitleView.setTextColor(NavHelper.currentContrastColor());
        
        holder.detailView.setText(((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(2)).get("text").toString());
        holder.detailView.setTextColor(NavHelper.currentContrastColor());
        
        holder.valueView.setText(((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(3)).get("text").toString());
        holder.valueView.setTextColor(NavHelper.currentContrastColor());
        
        // Non-compact rows need entry 4 with text shown followed by "%", and an Integer "color",
        // which is unboxed here.
        if (!compact) {
        	holder.changeView.setText(((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(4)).get("text").toString() + "%");
        	holder.changeView.setTextColor(NavHelper.currentContrastColor());
 
        	int textColor = ((Integer)((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(4)).get("color"));
        } else if (((List<Map<String, Object>>)items.get(position)).size() > 4) {
        	// Compact rows show entry 4's text unchanged, without a percent sign.
        	holder.changeView.setText(((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(4)).get("text").toString());
        	holder.changeView.setTextColor(NavHelper.currentContrastColor());
        }
        
        // The icon shows only when a sixth entry holds a positive Integer "color"; a row with five
        // entries or a color of 0 hides it.
        if (((List<Map<String, Object>>)items.get(position)).size() > 5) {
        	int iconId = ((Integer)((Map<String, Object>)((List<Map<String, Object>>)items.get(position)).get(5)).get("color"));
        	if (iconId > 0) {
        		holder.iconView.setVisibility(View.VISIBLE);
        	} else {
        		holder.iconView.setVisibility(View.GONE);
        	}
        } else {
    		holder.iconView.setVisibility(View.GONE);
        }
        return cell;
	}
}
