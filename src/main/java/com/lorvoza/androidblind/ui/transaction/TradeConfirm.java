/*
 * Confirms an order before it is sent and reports the server's answer. onCreate reads the order
 * from intent extras and builds summary, which is shown on screen and spoken by onValueChanged.
 * onLeftButton sends one request for the current action, each with its own tag; every sender first
 * looks up a fund ID in the shared shareholder-account record. Replies reach onDataReceived, are
 * parsed and posted to the handler, and onMessage then shows a result view, may offer through
 * dialog 43 to go on after a refused buy, and may add the stock to the watch list.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.utils.TtsSpeaker;
import com.client.base.common.DelayedCallback;
import com.client.base.common.ValueListener;
import com.client.data.RecordFile;

/**
 * Shows and speaks a summary of a buy (1), sell (2) or cancel (3), then sends it once from
 * onLeftButton.
 */
public class TradeConfirm
    extends BasicActivity
    implements ValueListener
{
    /**
     * Set when the request is sent and cleared only by a transport error in onDataReceived. While
     * set, onLeftButton sends nothing and Back is swallowed.
     */
    private boolean submitted;
    
    /**
     * Keys of the intent extras that onCreate reads; TradeCancel fills them for a cancel with type
     * 3.
     */
    public static String EXTRA_TYPE = "t";
    public static String EXTRA_CODE = "c";
    public static String EXTRA_PRICE = "p";
    public static String EXTRA_QUANTITY = "n";
    public static String EXTRA_ORDER_SNO = "s";
    public static String EXTRA_SECUID = "h";
    public static String EXTRA_BS_FLAG = "bsflg";
    public static String EXTRA_PRICE_MODE = "qm";
    public static String EXTRA_NAME = "name";
    //
    private int action; // 1:buy, 2:sell, 3:cancel
    String stockCode;
    String price;
    String quantity;
    private String orderSno;
    /**
     * Holds "market=...&secuid=..."; it is appended to queries after "&" and matched by suffix
     * against each account's secuid.
     */
    String secuid;
    String bsFlag;
    private String priceMode;
    /**
     * Built once in onCreate; it is both displayed and spoken.
     */
    private StringBuilder summary;
    /**
     * errorMessage supplies the text of dialog 43; pendingCode is the watch-list code waiting for
     * the server's answer to tag 5.
     */
    private String errorMessage, pendingCode;

    // 不做风险检查，再次提交买入委托
    static void submitWithoutRiskCheck(TradeConfirm confirm)
    {
        final String password = LorvozaApplication.getInstance().token;
        RecordFile profile = LorvozaApplication.getInstance().getShareholderAccounts();
        String fundID = "";
        boolean useFirst = true;
        // Same fund-ID lookup as onLeftButton: the first row whose secuid ends confirm.secuid
        // wins, otherwise the first row's fund ID is kept.
        while (!profile.isAtEnd())
        {
            String rowSecuid = profile.getValueByName("secuid");
            if (confirm.secuid.endsWith(rowSecuid))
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
        profile.rewind();
        // The same buy as onLeftButton but with chkriskflag=0 and tag 2, so the reply is handled
        // by the shared case 1/2/3 branch of onMessage.
        String qs = NavHelper.buildQueryString(6)
            + fundID
            + "&trdpwd=" + Uri.encode(password) + "&chkriskflag=0&price=" + confirm.price + "&qty=" + confirm.quantity + "&stkcode="
            + confirm.stockCode + "&" + confirm.secuid + "&bsflag=" + confirm.bsFlag ;
        LorvozaApplication.getInstance().getConnection().addToQueue(qs, (byte)36, confirm, 2, false, false);
        confirm.handler.sendEmptyMessage(5);
    }
    
    @Override
    public final void onValueChanged(int value)
    {
        // Speaks the whole summary; the value passed in is not used.
        TtsSpeaker.speak(this, summary.toString());
    }
     
    // 提交卖出委托
    private void submitOrder()
    {
        final String password = LorvozaApplication.getInstance().token;
        RecordFile profile = LorvozaApplication.getInstance().getShareholderAccounts();
        String fundID = "";
        boolean useFirst = true;
        while (!profile.isAtEnd())
        {
            String rowSecuid = profile.getValueByName("secuid");
            if (secuid.endsWith(rowSecuid))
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
        profile.rewind();
        // The password goes through Uri.encode so characters such as "&" or "=" in it cannot split
        // the query; only the tag, 3, differs from the buy request.
        String qs = NavHelper.buildQueryString(6)
            + fundID
            + "&trdpwd=" + Uri.encode(password) + "&chkriskflag=1&price=" + price + "&qty=" + quantity + "&stkcode="
            + stockCode + "&" + secuid + "&bsflag=" + bsFlag ;
        LorvozaApplication.getInstance().getConnection().addToQueue(qs, (byte)36, this, 3, false, false);
        handler.sendEmptyMessage(5);
    }

    // 提交撤单
    private void submitCancel()
    {
        final RecordFile profile = LorvozaApplication.getInstance().getShareholderAccounts();
        String fundID = "";
        boolean useFirst = true;
        while (!profile.isAtEnd())
        {
            String rowSecuid = profile.getValueByName("secuid");
            if (secuid.endsWith(rowSecuid))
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
        profile.rewind();
        // A cancel carries the order serial number in place of price, quantity and password.
        final String query = NavHelper.buildQueryString(7) + fundID + "&ordersno=" + orderSno + "&" + secuid;
        // Tag 4 leads to onMessage's case 4.
        LorvozaApplication.getInstance().getConnection().addToQueue(query, (byte)36, this, 4, false, false);
        handler.sendEmptyMessage(5);
    }

    @Override
    protected final void onMessage(int t, Object data)
    {
        RecordFile record = (RecordFile)data;
        if (record.isError())
        {
            errorMessage = record.readFirstValue();
            // Only the first attempt of a buy (tag 1) that is refused with text starting "-88001"
            // gets dialog 43; a refusal of the tag 2 resend goes to the error view, so the prompt
            // is not repeated.
            if (action == 1 && errorMessage.startsWith("-88001") && t == 1)
            {
                // Drops the six-character prefix, so "-88001xyz" becomes "xyz", which the dialog
                // shows.
                errorMessage = errorMessage.substring(6);
                // onCreateDialog reads errorMessage when it builds the dialog, so the message is
                // set before showDialog; Android reuses a dialog once it has been built.
                showDialog(43);
            }
            else if (t != 5)
            {
                // A refused watch-list add (tag 5) leaves the accepted order's result alone.
                setResult(0);
                ViewState view = new ViewState();
                view.reset();
                view.setCount(-1);
                view.setMode(0);
                view.setStatus(R.string.error);
                view.setContent(errorMessage);
                view.disableCancel();
                dispatchResult(view);
            }
        }
        else
        {
            switch (t)
            {
                case 1:
                case 2:
                case 3:
                    String content;
                    // When the reply has a row its orderid is shown; otherwise the user only gets
                    // a prompt to check today's orders.
                    if (!record.isAtEnd())
                    { 
                        content = "委托已提交,合同号为"
                            + record.getValueByName("orderid");
                        // Takes the one character after the first "=": "market=1&secuid=..." gives
                        // "1", which becomes "2", and any other character becomes "1". If there is
                        // no "=", indexOf is -1 and the first character is used.
                        String market = secuid.substring(secuid.indexOf("=") + 1, 
                            secuid.indexOf("=") + 2);
                        if (market.equals("1"))
                        {
                            market = "2";
                        }
                        else
                        {
                            market = "1";
                        }
                        // For example, code 123456 with market "2" gives "123456.2".
                        String marketCode = stockCode + "." + market;
                        // Checked against the list's string form, so this code appearing anywhere
                        // in that text skips the add.
                        if (!WatchList.getInstance(this).getStocks().toString().contains(marketCode)) 
                        {
                            WatchList.getInstance(this);
                            // When enabled, the add goes to the server first under tag 5 and is
                            // stored locally only when case 5 sees result "1"; otherwise the code
                            // is stored at once.
                            if (WatchList.isEnabled())
                            {
                                pendingCode = marketCode;
                                LorvozaApplication.getInstance().getConnection().addToQueue(
                                    "tc_mfuncno=3710&tc_sfuncno=3&code=" + marketCode, 
                                    (byte) 0, this, 5, true, false);
                                handler.sendEmptyMessage(5);
                            }
                            else
                            {
                                WatchList.getInstance(this).addStock(marketCode);
                            }
                        }
                    }
                    else
                    {
                        content = "请务必在当日委托中查询确认";
                    }
                    // The result view is shown right away, before any tag 5 reply comes back.
                    setResult(1);
                    ViewState view = new ViewState();
                    view.reset();
                    view.setCount(-1);
                    view.setMode(0);
                    view.setStatus(R.string.server_feedback);
                    view.setContent(content);
                    view.disableCancel();
                    dispatchResult(view);
                    break;
                case 4:
                    setResult(1);
                    view = new ViewState();
                    view.reset();
                    view.setCount(-1);
                    view.setMode(0);
                    view.setStatus(R.string.server_feedback);
                    view.setContent("撤单请求已提交!");
                    view.disableCancel();
                    dispatchResult(view);
                    break;
                case 5://服务器确认后加入自选股
                    // Reads the reply's first row wherever the cursor was left.
                    record.seek(0);
                    // Any result other than "1" leaves the watch list unchanged.
                    if (record.getValueByName("result").equals("1")) { 
                        WatchList.getInstance(this).addStock(pendingCode);
                    }    
                    break;
            }
        }
    }
    
    @Override
    public final void onDataReceived(byte[] bytes, boolean error, int tag)
    {
        // A transport error clears submitted, which lets Back through again and lets onLeftButton
        // send once more.
        if (error)
        {
            // 错误
            setResult(0);
            ViewState view = new ViewState();
            view.reset();
            view.setCount(-1);
            view.setMode(0);
            view.setStatus(R.string.error);
            view.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
            view.disableCancel();
            dispatchResult(view);
            // 重置提交标志
            submitted = false;
        }
        else
        {
            // 交给主线程处理响应包
            Message msg = new Message();
            // For example, tag 4 gives 104.
            msg.what = 100 + tag;
            // The reply is parsed here, on the calling thread; the handler receives a RecordFile
            // that is already parsed.
            msg.obj = new RecordFile(bytes);
            handler.sendMessage(msg);
        }
    }
    
    @Override
    protected final void onLeftButton()
    {
        if(!submitted)
        {
            // Set before sending so a repeated onLeftButton cannot send twice.
            submitted = true;
            // Tags by action: buy 1, sell 3 through submitOrder, cancel 4 through submitCancel. An
            // action other than 1, 2 or 3 sends nothing but still sets submitted.
            if (action == 1)
            {
                // 买入委托
                final String password = LorvozaApplication.getInstance().token;
                RecordFile profile = LorvozaApplication.getInstance().getShareholderAccounts();
                String fundID = "";
                boolean useFirst = true;
                while (!profile.isAtEnd())
                {
                    // Picks the first account whose secuid ends secuid, otherwise the first row's
                    // fund ID; if there are no rows, fundID stays empty.
                    String rowSecuid = profile.getValueByName("secuid");
                    if (secuid.endsWith(rowSecuid))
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
                // Leaves the shared cursor on the first row, because each scan begins without
                // rewinding.
                profile.rewind();
                String qs = NavHelper.buildQueryString(6)
                    + fundID
                    + "&trdpwd=" + Uri.encode(password) + "&chkriskflag=1&price=" + price + "&qty=" + quantity + "&stkcode="
                    + stockCode + "&" + secuid + "&bsflag=" + bsFlag ;
                LorvozaApplication.getInstance().getConnection().addToQueue(qs, (byte)36, this, 1, false, false);
                handler.sendEmptyMessage(5);
                return;
            }
            else if (action == 2)
            {
                // 卖出委托
                submitOrder();
            }
            else if (action == 3)
            {
                // 撤单
                submitCancel();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        encryptRequest = true;
        submitted = false;
        // Extras are required: without them getExtras returns null and the next line throws.
        final Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, and 0 matches none of the three actions.
        action = extras.getInt(EXTRA_TYPE);
        String stockName = extras.getString(EXTRA_NAME);
        stockCode = extras.getString(EXTRA_CODE);
        price = extras.getString(EXTRA_PRICE);
        quantity = extras.getString(EXTRA_QUANTITY);
        orderSno = extras.getString(EXTRA_ORDER_SNO);
        secuid = extras.getString(EXTRA_SECUID);
        bsFlag = extras.getString(EXTRA_BS_FLAG);
        priceMode = extras.getString(EXTRA_PRICE_MODE);
        TextView descView = new TextView(this);
        summary = new StringBuilder();
        summary.append("请确认您的操作；\r\n");
        summary.append("委托：");
        if (action == 1)
        {
            summary.append("买入");
        }
        else if (action == 2)
        {
            summary.append("卖出");
        }
        else if (action == 3)
        {
            summary.append("撤单");
        }
        summary.append(";\r\n");
        summary.append("证券名称：");
        summary.append(stockName);
        summary.append(";\r\n");
        summary.append("证券代码：");
        summary.append(NetworkUtil.spaceOut(stockCode));
        summary.append(";\r\n");
        // The price line is left out when price is null or empty.
        if (price != null && !"".equals(price))
        {
            summary.append("委托价格：");
            summary.append(price);
            summary.append(";\r\n");
        }
        // Price mode is listed for buys and sells; a cancel shows its order serial number last
        // instead.
        if (action != 3)
        {
            summary.append("报价方式：");
            summary.append(priceMode);
            summary.append(";\r\n");
        }        
        summary.append("委托数量：");
        summary.append(quantity);
        summary.append(";\r\n");
        if (action == 3)
        {
            summary.append("委托序号：");
            summary.append(orderSno);
        }
        descView.setBackgroundColor(NavHelper.currentThemeColor());
        descView.setTextSize(25);
        descView.setTextColor(NavHelper.currentContrastColor());
        descView.setText(summary.toString());
        // Registers this activity, as ValueListener, with DelayedCallback, with 1000L as the last
        // argument; when onValueChanged runs, it speaks the summary.
        DelayedCallback.start(this, -1, 1000L);
        super.initActivity(savedInstanceState, descView);
        // Set to empty strings after initActivity, before any reply can reach onMessage.
        errorMessage = "";
        pendingCode = "";
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) {
        case 43:
            // The message is whatever errorMessage holds at the moment the dialog is built.
            return new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(errorMessage)
                .setPositiveButton("确定", new TradeConfirmOkListener(this))
                .setNegativeButton("取消", new TradeConfirmCancelListener(this))
                .create();
        }
        return super.onCreateDialog(id);
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyevent)
    {
        switch (keycode)
        {
            // When submitted is false, this case falls through to default, so the base class
            // handles Back.
            case KeyEvent.KEYCODE_BACK:
                // 提交中屏蔽返回键
                if (submitted)
                {
                    return true;
                }
            default:
                return super.onKeyDown(keycode, keyevent);
        }
    }
}
