/*
 * Main menu screen built on ListMenu. It loads the menu from resource arrays, replaces the button
 * texts and the right button's handler, and patches setting 12 with part of the account number. It
 * then queues one watch-list request, with listener code 0 or 1 depending on the watch list's
 * state. Trade menus need a login: without fund-account rows, the login page is opened with
 * request code 50 or 51, and onActivityResult opens the matching menu when it returns result 1.
 */
package com.lorvoza.androidblind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.ui.CustomerService;
import com.lorvoza.androidblind.ui.ListMenu;
import com.lorvoza.androidblind.ui.transaction.BankTransferMenu;
import com.lorvoza.androidblind.ui.transaction.TransactionMenu;
import com.a.d.network.NetworkRequester;

public class LorvozaMainFrame extends ListMenu {
    
    @Override
    public final void onLeftButton() {
        Intent intent = new Intent();
        intent.setClass(this, CustomerService.class);
        // The left button opens CustomerService. Its result 1 on code 49 applies the theme index.
        startActivityForResult(intent, 49);
    }
    
    @Override
    public final void setButtonTexts() {
        // Overrides the base texts with the customer service and exit labels.
        String customerSrv = getResources().getString(R.string.customer_srv);
        String exit = getResources().getString(R.string.btn_Exit);
        leftButton.setText(customerSrv);
        rightButton.setText(exit);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        
        // The base switch only acts on request codes 1 to 3, so codes 49 to 51 pass through it
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only result 1 counts as success; any other result, such as a cancelled login, leaves the
        // menu as it is.
        if (resultCode != 1) {
            return;
        }
        
        switch (requestCode) {
        case 49:
            int index = LorvozaApplication.getInstance().getThemeIndex();
            applyTheme(index);
            break;
        case 50:
            NavHelper.startPage(this, TransactionMenu.class);
            break;
            
        case 51:
            NavHelper.startPage(this, BankTransferMenu.class);
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set again so that onStart still issues the base request for this page.
        autoLoad = true;
        try {
            // Uses the in-memory account number and falls back to setting 41 when it is null or
            // empty.
            String key = LorvozaApplication.getInstance().accountNo;
            if (key == null || key.equals("")) {
                key = LorvozaApplication.getInstance().getSettings()
                        .getValue(41);
            }
            
            if (key != null && !key.equals("")) {
                String info = LorvozaApplication.getInstance().getSettings()
                        .getValue(12);
                // Characters 6 to 9 of setting 12 are replaced by characters 6 to 9 of the key;
                // for example, "AAAAAABBBBCC" with key "0123456789" becomes "AAAAAA6789CC". If
                // either string is shorter than 10 characters, or the setting is missing, the
                // exception is swallowed and the setting is left unchanged.
                info = info.substring(0, 6)
                        + key.substring(6, 10)
                        + info.substring(10);
                LorvozaApplication.getInstance().getSettings()
                        .setValue(12, info);
            }
        } catch (Exception e) {
        }
        
        loadMenu(R.array.menu_texts, R.array.menu_classes);
        setButtonTexts();
        titleText.setText(R.string.main_page);
        
        // Replaces the exit listener set in initActivity with this screen's own handler.
        rightButton.setOnClickListener(new MainFrameMenuClickListener(this));
        
        WatchList.getInstance(this);
        // A disabled watch list queues the stock query with listener code 0; an enabled one that
        // is not ready yet queues the field query with code 1; otherwise nothing is queued.
        if (!WatchList.isEnabled()) {
            String data = WatchList.getInstance(this).buildStockQuery();
            LorvozaApplication
                    .getInstance()
                    .getConnection()
                    .addToQueue(
                            data,
                            (byte)0, new MainFrameDataListener(this),
                            0, false, true);
            
        } else if (!WatchList.getInstance(this).isReady()) {
            NetworkRequester connection = LorvozaApplication.getInstance().getConnection();
            String queryData = WatchList.getInstance(this).getFieldQuery();
            connection.addToQueue(
                    queryData,
                    (byte)0,
                    new MainFrameDataListener(this),
                    1,
                    false, true);
        }
    }
    
    @Override
    protected final void launchItem(AdapterView parent, View view,
            int position, long id) {
        // Position 4 opens the news column page directly; positions 1 and 2 open the trade and
        // bank-transfer menus; every other position goes to ListMenu.
        if (position == 4) {
            /* 资讯中心 */
            NavHelper.startTradePage("collist", 1256, "资讯中心", "tc_mfuncno=504&tc_sfuncno=45", this);
        } else if (position == 1) {
            // hasPendingTasks stands for a completed login here; without it, the login page opens
            // and the menu follows in onActivityResult under code 50.
            if (!LorvozaApplication.getInstance().hasPendingTasks()) {
                Intent intent = NavHelper.buildIntent("tradelogin",
                        0, "交易登录", "", this);
                startActivityForResult(intent, 50);
                return;
            }
            NavHelper.startPage(this, TransactionMenu.class);
            return;
        } else if (position == 2) {
            if (!LorvozaApplication.getInstance().hasPendingTasks()) {
                Intent intent = NavHelper.buildIntent("tradelogin",
                        0, "交易登录", "", this);
                startActivityForResult(intent, 51);
                return;
            }
            NavHelper.startPage(this, BankTransferMenu.class);
            return;
        } else {
            super.launchItem(parent, view, position, id);
        }
    }
    
    /**
     * The exit dialog is built here with confirm and cancel listeners, because BasicActivity
     * builds only the error dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case EXIT_DIALOG_ID:
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            String title = getResources().getString(R.string.Title_Quit);
            String message = getResources().getString(
                    R.string.Msg_Quit_confirm);
            dialog = build.setTitle(title).setMessage(message).setPositiveButton(
                    R.string.btn_Confirm, new MainFrameLogoutListener(this))
                    .setNegativeButton(R.string.btn_Cancel,
                            new MainFrameCancelListener(this)).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
