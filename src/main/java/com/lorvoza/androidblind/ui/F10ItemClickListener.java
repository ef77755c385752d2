/*
 * Opens a trade page for a tapped row of an F10List. The row's map at the tapped position supplies
 * the page alias, uid, title and page parameter, and the list's stock code is appended to that
 * parameter.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.helper.NavHelper;

import java.util.Map;

final class F10ItemClickListener implements AdapterView.OnItemClickListener {
    final F10List list;

    F10ItemClickListener(F10List list) {
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int uid;
        Map item = (Map) this.list.pages.get(position);
        String alias = (String) item.get("strPageAlias");
        try {
            // A missing or non-numeric uid falls back to 0, so the tap still goes through.
            uid = Integer.parseInt((String) item.get("uid"));
        } catch (Exception e) {
            uid = 0;
        }
        String title = (String) item.get("title");
        String pageParam = (String) item.get("strPageParam");
        String param = pageParam + "&stkCode=" + this.list.stockCode;
        // Without a stock code the tap does nothing.
        if (this.list.stockCode != null) {
            NavHelper.startTradePage(alias, uid, title, param, this.list);
        }
    }
}
