/*
 * Lists bank transfer records: fillRows turns each reply row into four black cells from the
 * ~bankcode, stkname, ~banktranid and fundeffect1 fields. requestPage always sends the same query
 * built from NavHelper.buildQueryString(22), and readParams is overridden to do nothing.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.graphics.Color;
import android.os.Bundle;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionQuery extends CommonTradeQuery {


    @Override
    protected final void fillRows(RecordFile recordFile) {

        // Rewinds so each call reads all rows; rows are appended to items, which is not cleared
        // here.
        recordFile.rewind();

        while (!recordFile.isAtEnd()) {
            List<Map<String, Object>> row = new ArrayList();

            Map<String, Object> bankCell = new HashMap<String, Object>();
            bankCell.put("text", recordFile.getValueByName("~bankcode") + ",");
            bankCell.put("color", Color.BLACK);
            row.add(bankCell);

            Map<String, Object> nameCell = new HashMap<String, Object>();
            nameCell.put("text", recordFile.getValueByName("stkname") + ",");
            nameCell.put("color", Color.BLACK);
            row.add(nameCell);
            

            Map<String, Object> typeCell = new HashMap<String, Object>();
            typeCell.put("text", recordFile.getValueByName("~banktranid") + ",");
            typeCell.put("color", Color.BLACK);
            row.add(typeCell);

            Map<String, Object> amountCell = new HashMap<String, Object>();
            amountCell.put("text", recordFile.getValueByName("fundeffect1") + ",");
            amountCell.put("color", Color.BLACK);
            row.add(amountCell);

            items.add(row);
            recordFile.skipRow();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        encryptRequest = true;
        this.headerView.setTitles("银行代码", "转账类型", "转账金额", "", null);
        this.setTitleText(getResources().getString(R.string.transaction_query));
        this.setTitle(getResources().getString(R.string.transaction_query));

    }

    /**
     * Does nothing, so no parameters are read for this query.
     */
    @Override
    protected final void readParams(){

    }

    @Override
    protected final void requestPage() {
        // pageIndex and pageStep are not used, so every refresh asks for the same list with an
        // empty moneytype; the reply goes to this screen with type byte 36, then message 5 is
        // posted.
        String szUrl = NavHelper.buildQueryString(22) + "&moneytype=";
        LorvozaApplication.getInstance().getConnection().addToQueue(szUrl
                , (byte) 36, this, 0, true, false);
        handler.sendEmptyMessage(5);
    }
}
