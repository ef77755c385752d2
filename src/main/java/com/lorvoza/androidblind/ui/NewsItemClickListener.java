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
        Map hashMap = (Map) this.list.items.get(position);
        Intent intent = new Intent();
        intent.putExtra("r", hashMap.get("strPageParam").toString());
        intent.putExtra("w", this.list.titleText.getText().toString());
        intent.putExtra("title", hashMap.get("text1").toString());
        intent.putExtra("source", hashMap.get("source").toString());
        intent.putExtra("date", hashMap.get("text2").toString());
        intent.setClass(this.list, NewsView.class);
        this.list.startActivity(intent);
    }
}
