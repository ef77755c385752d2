/*
 * Presents a fixed menu of information pages for the stock code passed in the launch intent.
 * initPages joins three string-array resources with a hard-coded list of request parameters into
 * one map per page. The adapter shows only each map's title, and F10ItemClickListener, which
 * receives this activity, handles taps.
 */
package com.lorvoza.androidblind.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.MenuItemAdapter;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class F10List extends BasicActivity {
    private ListView listView;
    private SimpleAdapter adapter;
    List pages;
    String stockCode;

    /**
     * All four sources are matched by index: entry i of f10_title, f10_alias, f10_uid and param
     * describes one page. The loop runs over the titles, so having fewer aliases or uids than
     * titles throws ArrayIndexOutOfBoundsException. More than ten titles throws
     * IndexOutOfBoundsException from param.get.
     */
    private void initPages() {
        String[] items = getResources().getStringArray(R.array.f10_title);
        String[] aliases = getResources().getStringArray(R.array.f10_alias);
        String[] uids = getResources().getStringArray(R.array.f10_uid);
        List param = new ArrayList();
        param.add("tc_mfuncno=504&tc_sfuncno=6&lmdm=ggzd");
        param.add("tc_mfuncno=504&tc_sfuncno=7&cont_sfunc=8&newstypeid=yjbg");
        param.add("tc_mfuncno=504&tc_sfuncno=11");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=gsgk");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=cwzb");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=zygc");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=gbjg");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=zygd");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=gdrs");
        param.add("tc_mfuncno=504&tc_sfuncno=12&lmdm=fhkg");
        for (int i = 0; i < items.length; i++) {
            Map<String, String> item = new HashMap();
            item.put("title", items[i]);
            item.put("strPageAlias", aliases[i]);
            // The uid passes through String.valueOf, so a null array entry would be stored as the
            // text "null".
            item.put("uid", new StringBuilder(String.valueOf(uids[i])).toString());
            item.put("strPageParam", (String) param.get(i));
            pages.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // getExtras is used without a null check, so the activity must be launched with an extras
        // bundle. The "stkcode" value is then passed through NetworkUtil.stripDecimal.
        stockCode = b.getString("stkcode");
        stockCode = NetworkUtil.stripDecimal(stockCode);
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        listView.setDivider(new ColorDrawable(NavHelper.currentContrastColor()));
        listView.setDividerHeight(1);
        // Top and bottom padding is 5 scaled units, for example 10 pixels when scale is 2.0; the
        // int cast drops any fraction.
        listView.setPadding(0, (int) (LorvozaApplication.getInstance().scale * 5.0F), 0, (int) (LorvozaApplication.getInstance().scale * 5.0F));
        // pages must exist before initPages runs, because initPages appends to it.
        pages = new ArrayList();
        initPages();
        // Besides the title, each map also carries strPageAlias, uid and strPageParam, but only
        // "title" is bound to text1.
        adapter = new MenuItemAdapter(this, pages, new String[]{"title"}, new int[]{R.id.text1});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new F10ItemClickListener(this));
        super.initActivity(savedInstanceState, listView);
        leftButton.setVisibility(View.GONE);
        setTitleText(getResources().getString(R.string.f10));
        setTitle(getResources().getString(R.string.f10));
    }
}
