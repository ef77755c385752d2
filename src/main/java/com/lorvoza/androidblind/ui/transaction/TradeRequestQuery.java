/*
 * Lists trade orders: onCreate sets the order query url and header titles, and fillRows turns each
 * reply row into four black text cells from the stkcode, stkname, ~bsflag and ~orderstatus fields.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.graphics.Color;
import android.os.Bundle;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeRequestQuery extends CommonTradeQuery {
    @Override
    protected final void fillRows(RecordFile recordFile) {
        // Rewinds first so every row is read from the start even if the record file was read
        // before; rows are appended to items, which this method does not clear.
        recordFile.rewind();

        while (!recordFile.isAtEnd()) {
            List<Map<String, Object>> row = new ArrayList();

            Map<String, Object> codeCell = new HashMap<String, Object>();
            // The code is spaced out through NetworkUtil.spaceOut; the first three cells end with
            // a comma and the last does not.
            codeCell.put("text", NetworkUtil.spaceOut(recordFile.getValueByName("stkcode")) + ",");
            codeCell.put("color", Color.BLACK);
            row.add(codeCell);

            Map<String, Object> nameCell = new HashMap<String, Object>();
            nameCell.put("text", recordFile.getValueByName("stkname") + ",");
            nameCell.put("color", Color.BLACK);
            row.add(nameCell);

            Map<String, Object> sideCell = new HashMap<String, Object>();
            sideCell.put("text", recordFile.getValueByName("~bsflag") + ",");
            sideCell.put("color", Color.BLACK);
            row.add(sideCell);


            Map<String, Object> statusCell = new HashMap<String, Object>();
            statusCell.put("text", recordFile.getValueByName("~orderstatus"));
            statusCell.put("color", Color.BLACK);
            row.add(statusCell);

            items.add(row);
            recordFile.skipRow();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so readParams below runs with this url in place.
        url = "tc_mfuncno=500&tc_sfuncno=8&sign=~bsflag&position=poststr&unlist=|market|";

        headerView.setTitles("证券名称", "买卖类别", "委托状态", "", null);
        setTitleText(getResources().getString(R.string.trade_query));
        readParams();

    }
}
