/*
 * Shows the chosen order's fields as a list. The button and the left soft key both pass this
 * screen's own intent, extras included, on to TradeConfirm. The list data is the string list
 * stored under "item" in the "extras" bundle, where TradeCancel.openDetail puts it.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;

public class TradeCancelDetail
    extends BasicActivity
    implements View.OnClickListener
{
    
    private ListView listView;
    private Button cancelButton;
    
    @Override
    public final void onLeftButton()
    {
        openConfirm();
    }

    @Override
    public void onClick(View arg0)
    {
        openConfirm();
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.setupLayout(icicle, R.layout.trade_candel_detail);
        listView = (ListView)this.findViewById(R.id.ListView01);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        // 设置背景色
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        // 设置列表值
        ArrayList<String> data = null;
        final Bundle b = getIntent().getExtras();
        // Either bundle level may be missing; data then stays null and the list gets no adapter.
        if (b != null)
        {
            Bundle extras = b.getBundle("extras");
            if (extras != null)
            {
                data = extras.getStringArrayList("item");
            }
        }
        if (data != null)
        {
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, R.layout.hq_list_item, data);
            adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
            listView.setAdapter(adapter);
        }
        // The button and onLeftButton both end in openConfirm.
        cancelButton.setOnClickListener(this);
    }
    
    private void openConfirm()
    {
        // Reuses the incoming intent, so every extra TradeCancel set, including type 3, reaches
        // TradeConfirm unchanged.
        Intent intent = getIntent();
        intent.setClass(this, TradeConfirm.class);
        startActivityForResult(intent, 3);
    }
}
