/*
 * Shows a list of strings that the caller passes inside a nested "extras" bundle under the "item"
 * key. The list is styled for the current theme and has no click handling.
 */
package com.lorvoza.androidblind.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;

public class DetailListActivity extends BasicActivity {
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list gets its theme background before initActivity installs it as the content view.
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        super.initActivity(savedInstanceState, listView);
        ArrayList<String> l = null;
        Bundle b = getIntent().getExtras();
        // The outer bundle, the nested bundle or the list may each be absent. In that case no
        // adapter is set and the list stays empty.
        if (b != null) {
            Bundle sub = b.getBundle("extras");
            if (sub != null) {
                l = sub.getStringArrayList("item");
            }
        }
        if (l != null) {
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, R.layout.hq_list_item, l);
            adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
            listView.setAdapter(adapter);
        }
        resetContentMargins();
        autoLoad = false;
    }
}
