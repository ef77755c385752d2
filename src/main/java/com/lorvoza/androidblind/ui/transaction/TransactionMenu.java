/*
 * Trading menu built from two array resources: items 0 and 1 open the trading screen with extras 1
 * and 2, item 4 opens the fund query page, item 8 asks for confirmation to leave trading, and all
 * other items go to the ListMenu default.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.ui.ListMenu;

public class TransactionMenu extends ListMenu {

    /**
     * Passes n to StockTrading as the int extra "extras".
     */
    private void startTrading(int n) {
        Intent intent = new Intent();
        intent.putExtra("extras", n);
        NavHelper.startPageWithIntent(this, StockTrading.class, intent);
    }

    //清除交易登录状态
    static void logout() {
        // Clears the trade state held by the application object: accounts, name, token, session
        // and key bytes.
        LorvozaApplication.getInstance().setFundAccount(null);
        LorvozaApplication.getInstance().setShareholderAccounts(null);
        LorvozaApplication.getInstance().accountName = "";
        LorvozaApplication.getInstance().token = "";
        LorvozaApplication.getInstance().resetTradeSession();
        LorvozaApplication.getInstance().keyBytes = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two arrays are loaded together, so item positions in onItemClick follow their order.
        loadMenu(R.array.transaction_menu, R.array.transaction_classes);

        this.leftButton.setVisibility(View.GONE);
        this.titleText.setText(R.string.transaction);
        this.setTitle(R.string.transaction);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 43 is the one shown from item 8; every other id goes to the base class.
        return ((id != 43) ? super.onCreateDialog(id) : new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定退出交易？").setPositiveButton("确定", new TransactionMenuConfirmListener(this)).setNegativeButton("取消", new TransactionMenuDismissListener(this)).create());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.startTrading(1);
        }

        else if (position == 1) {
            this.startTrading(2);
        }

        else if(position == 4){
            NavHelper.startTradePage("trade_zjcx", -1, "资金查询", "tc_mfuncno=500&tc_sfuncno=2&unlist=|moneytype|fundseq|", this);
        }

        else if (position == 8) {
            this.showDialog(43);
        }

        else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
