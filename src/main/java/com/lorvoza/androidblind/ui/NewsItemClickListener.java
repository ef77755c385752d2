/*
 * Opens NewsView for a tapped news row. The row's page parameter, headline, source and date, plus
 * the list's current title, go along as intent extras.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final NewsList list;

    NewsItemClickListener(NewsList list) {
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Map item = (Map) this.list.items.get(position);
        Intent intent = new Intent();
        // Every row map must hold strPageParam, text1, source and text2, since each value is read
        // with toString.
        intent.putExtra("r", item.get("strPageParam").toString());
        intent.putExtra("w", this.list.titleText.getText().toString());
        intent.putExtra("title", item.get("text1").toString());
        intent.putExtra("source", item.get("source").toString());
        intent.putExtra("date", item.get("text2").toString());
        intent.setClass(this.list, NewsView.class);
        this.list.startActivity(intent);
    }
}
