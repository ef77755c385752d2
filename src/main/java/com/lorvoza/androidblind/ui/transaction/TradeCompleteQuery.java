/*
 * Lists executed trades. CommonTradeQuery loads the page from url, and fillRows renders each row
 * as the code, name, buy/sell flag and match type.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.graphics.Color;
import android.os.Bundle;

import com.lorvoza.androidblind.R;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeCompleteQuery extends CommonTradeQuery
{
    @SuppressWarnings("unchecked")
    @Override
    protected final void fillRows(RecordFile record)
    {
        record.rewind();// 从首行开始
        while (!record.isAtEnd())
        {
            // Each row has four cells of text and colour; only the last one, the match type, has
            // no trailing comma.
            List<Map> row = new ArrayList<Map>();
            Map map = new HashMap();
            map.put("text", NetworkUtil.spaceOut(record.getValueByName("stkcode")) + ",");
            map.put("color", Color.BLACK);
            row.add(map);
            map = new HashMap();
            map.put("text", record.getValueByName("stkname") + ",");
            map.put("color", Color.BLACK);
            row.add(map);
            map = new HashMap();
            map.put("text", record.getValueByName("~bsflag") + ",");
            map.put("color", Color.BLACK);
            row.add(map);
            map = new HashMap();
            map.put("text", record.getValueByName("~matchtype"));
            map.put("color", Color.BLACK);
            row.add(map);
            items.add(row);
            record.skipRow();
        }
        // Called once after the loop, even when the page is empty.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Unlike the cancel page's query, this one uses tc_sfuncno=9 and has no cancelflag.
        url = "tc_mfuncno=500&tc_sfuncno=9&sign=~bsflag&position=poststr&unlist=|market|" ;
        readParams();
        headerView.setTitles("证券名称", "买卖类别", "成交类型", "", null);
        setTitleText(getResources().getString(R.string.traded_query));
    }
}
