/*
 * Lists orders that can still be cancelled and lets the user cancel one of them or all of them.
 * CommonTradeQuery loads the page from url. fillRows turns each returned row into four text cells
 * and records secuidQuery, which cancelAll uses later. Tapping a row runs openDetail, which opens
 * TradeCancelDetail; that screen passes the same extras on to TradeConfirm, and when it returns,
 * onActivityResult reloads the page. The cancel-all button shows dialog 43, and cancelAll sends a
 * single request whose reply is handled by onMessage under opcode 1.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.client.data.RecordFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeCancel
    extends CommonTradeQuery
    implements View.OnClickListener
{ 
    /**
     * Set by fillRows as "&secuid=..." and appended to cancelAll's query; cancelAll also checks
     * which account secuid it ends with to choose the fund ID.
     */
    String secuidQuery = "";
    private boolean submitting;

    // 全部撤单
    static void cancelAll(TradeCancel cancel)
    {
        // The scan keeps the fund ID of the first account whose secuid ends secuidQuery; if none
        // matches, the first row's fund ID stays, and with no rows fundID remains empty. Example:
        // rows A then B with secuidQuery ending in B gives B's fund ID.
        RecordFile profile = LorvozaApplication.getInstance().getShareholderAccounts();
        String fundID = "";
        boolean useFirst = true;
        while (!profile.isAtEnd())
        {
            if (cancel.secuidQuery.endsWith(profile.getValueByName("secuid")))
            {
                fundID = "&fundid=" + profile.getValueByName("fundid");
                break;
            }
            if (useFirst)
            {
                fundID = "&fundid=" + profile.getValueByName("fundid");
                useFirst = false;
            }
            profile.skipRow();
        }
        // The scan above starts wherever the shared cursor is, so each scan in these classes
        // rewinds afterwards to leave it on the first row for the next one.
        profile.rewind();
        String query = NavHelper.buildQueryString(7) + fundID + cancel.secuidQuery;
        // Tag 1 matches the case 1 branch of onMessage below.
        LorvozaApplication.getInstance().getConnection().addToQueue(query, (byte)36, cancel, 1, false, false);
        cancel.handler.sendEmptyMessage(5);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void openDetail(int index)
    {
        //进入撤单详情页
        final Intent intent = new Intent();
        intent.setClass(this, TradeCancelDetail.class);
        //生成参数
        final Bundle bundle = new Bundle();
        // The row must be an ArrayList or this cast throws; TradeCancelDetail reads it back as a
        // string list under "item" inside "extras".
        final ArrayList<String> extras = (ArrayList<String>)rows.get(index);
        bundle.putStringArrayList("item", extras);
        //传递参数
        intent.putExtra("extras", bundle);
        // The fill loop left the cursor past the last row: move to the tapped row first.
        pageData.seek(index);
        intent.putExtra(TradeConfirm.EXTRA_CODE, pageData.getStringValueByName("stkcode")); //证券代码
        intent.putExtra(TradeConfirm.EXTRA_NAME, pageData.getValueByName("stkname")); //证券名称
        intent.putExtra(TradeConfirm.EXTRA_TYPE, 3); //3为撤单
        intent.putExtra(TradeConfirm.EXTRA_PRICE, pageData.getStringValueByName("orderprice")); //委托价格
        intent.putExtra(TradeConfirm.EXTRA_QUANTITY, "" + pageData.getStringValueByName("orderqty")); //委托数量
        intent.putExtra(TradeConfirm.EXTRA_ORDER_SNO, "" + pageData.getStringValueByName("ordersno")); //委托流水
        // Built as "market=<market>&secuid=<secuid>"; TradeConfirm appends it to its cancel query
        // after "&" and reads the market from the character after the first "=".
        intent.putExtra(TradeConfirm.EXTRA_SECUID, "market=" + pageData.getStringValueByName("market") + "&secuid=" + pageData.getStringValueByName("secuid"));
        // Request code 11 is the one onActivityResult checks before it reloads the list.
        this.startActivityForResult(intent, 11);
    }
    
    @Override
    protected final void onMessage(int opcode, Object data)
    {
        // data must be a RecordFile, otherwise this cast throws.
        final RecordFile record = (RecordFile)data;
        if (record.isError())
        {
            // Result code 0 marks an error; a successful cancel-all sets 1 below.
            setResult(0);
            ViewState view = new ViewState();
            view.reset();
            view.setCount(-1);
            view.setMode(0);
            view.setStatus(R.string.error);
            view.setContent(record.readFirstValue());
            view.disableCancel();
            this.dispatchResult(view);
        }
        else 
        {
            switch (opcode)
            {
                case 1://撤单后的返回
                    setResult(1);
                    ViewState view = new ViewState();
                    view.reset();
                    view.setCount(-1);
                    view.setMode(0);
                    view.setStatus(R.string.server_feedback);
                    view.setContent("撤单请求已提交!");
                    view.disableCancel();
                    this.dispatchResult(view);
                    break;
                default:
                    // Opcodes other than 1 are left to CommonTradeQuery.
                    super.onMessage(opcode, data);
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void fillRows(RecordFile record)
    {
        record.rewind();// 从首行开始
        while (!record.isAtEnd())
        {
            // Reassigned on every pass, so after the loop it holds the value from the last pass;
            // an empty page leaves the earlier value in place.
            secuidQuery = "&secuid=" + pageData.getStringValueByName("secuid");
            // Each row has four cells, and each cell is a map holding its text and colour; every
            // text here ends with a comma.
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
            map.put("text", record.getValueByName("~orderstatus") + ",");
            map.put("color", Color.BLACK);
            row.add(map);
            // Rows are appended to items; this method does not clear it.
            items.add(row);
            record.skipRow();
        }
        // Called once after the loop, and also when the page had no rows.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 11: //从撤单详情返回，刷新界面
                // Reloads whatever resultCode is, so the list is refreshed whether or not a cancel
                // went through.
                requestPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        //全部撤单
        showDialog(43);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This query string differs from the completed-trade page in tc_sfuncno and in the added
        // cancelflag=1.
        url = "tc_mfuncno=500&tc_sfuncno=8&sign=~bsflag&position=poststr&unlist=|market|&cancelflag=1"; 
        headerView.setTitles("证券名称", "买卖类别", "委托状态", "", null);
        setTitleText(getResources().getString(R.string.trade_cancel));
        readParams();
        submitting = false;
        // The cancel-all button is made visible here; a click goes to onClick, which shows dialog
        // 43.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 43:
                // Dialog 43 asks the user to confirm cancelling everything; both listeners receive
                // this activity.
                return new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("您确定全部撤单？")
                    .setPositiveButton("确定", new TradeCancelConfirmListener(this))
                    .setNegativeButton("取消", new TradeCancelDismissListener(this))
                    .create();
        }
        // Ids other than 43 fall back to the base class.
        return super.onCreateDialog(id);
    }
}
