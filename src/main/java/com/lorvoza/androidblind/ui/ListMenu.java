/*
 * Base screen for menus that map each list label to an activity class named in a parallel string
 * array. Subclasses call loadMenu after onCreate to fill in the labels and class names. A tap goes
 * from onItemClick to launchItem, which subclasses may override; by default it starts the named
 * class.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.List;

public class ListMenu extends BasicActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ThemedArrayAdapter adapter;
    private List itemClasses;
    private Intent launchIntent;

    /**
     * loadMenu must have run first, because adapter is null until then. notifyDataSetChanged
     * redraws the rows with the new text mode.
     */
    protected final void applyTheme(int settingValue) {
        listView.setBackgroundColor(NavHelper.colorForTheme(settingValue));
        adapter.setTextMode(settingValue);
        adapter.notifyDataSetChanged();
    }

    /**
     * Class names are resolved by reflection, so each entry of the classes array must be a fully
     * qualified class name. An unknown name only prints a stack trace, and nothing opens. The
     * launching intent is forwarded when it is present.
     */
    protected void launchItem(AdapterView l, View v, int position, long id) {
        try {
            if (launchIntent != null) {
                NavHelper.startPageWithIntent(this, Class.forName((String) itemClasses.get(position)), launchIntent);
            } else {
                NavHelper.startPage(this, Class.forName((String) itemClasses.get(position)));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels and class names come from two arrays read by the same position, so both must have the
     * same order and length.
     */
    protected final void loadMenu(int namesResId, int classesResId) {
        adapter = new ThemedArrayAdapter(this, R.layout.simple_list_item, NetworkUtil.toList(getResources().getStringArray(namesResId)));
        adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
        listView.setAdapter(adapter);
        itemClasses = NetworkUtil.toList(getResources().getStringArray(classesResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        launchIntent = getIntent();
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
        // Theme 0 gets a black background and any other theme gets white.
        if (LorvozaApplication.getInstance().getThemeIndex() == 0) {
            listView.setBackgroundColor(0xff000000);
        } else {
            listView.setBackgroundColor(0xffffffff);
        }
        super.initActivity(savedInstanceState, listView);
        resetContentMargins();
        autoLoad = false;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        launchItem(l, v, position, id);
    }
}
