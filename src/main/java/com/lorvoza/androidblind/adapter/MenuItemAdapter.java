/*
 * SimpleAdapter over the menuitem layout. After the default from/to binding, it finds the text1
 * view, colors it with the current contrast color and sets its text to the item's "title" value.
 */
package com.lorvoza.androidblind.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.List;
import java.util.Map;

public final class MenuItemAdapter extends android.widget.SimpleAdapter {
	
	private List items;
    
    public MenuItemAdapter(Context context,
    		List data,
            String[] from,
            int[] to) {
      super(context, data, R.layout.menuitem, from, to);

      items = data;
    }

	public final View getView(int position, View convertView, ViewGroup parent) {
		
		TextView tv = (TextView) super.getView(position, convertView, parent).findViewById(R.id.text1);
		
		tv.setTextColor(NavHelper.currentContrastColor());
		
		Map<String, ?> item = (Map<String, ?>) items.get(position);
		// Each item must be a Map whose "title" value is a String.
		String title = (String) item.get("title");
		
        tv.setText(title);
        
        // Returns the text1 view itself rather than the row view the superclass built.
        return tv;
    }    

}
