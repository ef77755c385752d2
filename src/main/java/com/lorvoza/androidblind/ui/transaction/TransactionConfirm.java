/*
 * Confirmation screen for a transfer between bank and fund account: onCreate reads the transfer
 * type, bank, password, amount and currency from the intent extras and shows a summary, then
 * starts DelayedCallback with this activity and 1000L, while onValueChanged speaks the summary.
 * The left button sets submitting and sends one request built by getRequestParams, and onData
 * reports the server reply in a dialog. Until a reply fails, submitting stays set, blocking
 * further sends, exit and the back key.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.client.base.common.DelayedCallback;
import com.client.base.common.ValueListener;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.TtsSpeaker;

public class TransactionConfirm extends BasicActivity implements ValueListener {
    private int transferType;
    /**
     * Set by the left button and cleared only when a reply is an error, so after success the
     * screen ignores further taps, exit and back.
     */
    private boolean submitting;
    private String bankCode;
    private StringBuilder content;
    private String bankName;
    private String currency;
    private String amount;
    private String password;

    @Override
    protected final void onLeftButton() {
        if (!submitting) {
            submitting = true;
            requestData();
        }
    }

    @Override
    public final void requestData() {
        if (submitting) {
            // encryptRequest is set in onCreate, so the type byte sent is 36.
            int code = encryptRequest ? 36 : 0;
            LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) code, false);
        }
    }

    @Override
    public final void onData(byte[] data, boolean isError) {
        int prompt = R.string.transaction_sccuess;

        if (isError) {
            ViewState vs = new ViewState();
            vs.reset();
            vs.setCount(0);
            vs.setMode(0);
            vs.setStatus(R.string.error);
            vs.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
            vs.disableCancel();
            this.dispatchResult(vs);
            submitting = false;
        } else {
            // Only types 1 and 2 parse the reply; other types go straight to the feedback dialog.
            if (this.transferType == 1 || this.transferType == 2) {
                RecordFile rFile = new RecordFile(data);
                if (rFile.isError()) {
                    ViewState vs = new ViewState();
                    vs.reset();
                    vs.setCount(0);
                    vs.setMode(0);
                    vs.setStatus(R.string.error);
                    vs.setContent(rFile.readFirstValue());
                    vs.disableCancel();
                    this.dispatchResult(vs);
                    submitting = false;
                    return;
                }

                // A non-error reply with no rows swaps the prompt to transaction_fail.
                if (rFile.isAtEnd()) {
                    prompt = R.string.transaction_fail;
                }
            }

            ViewState vs = new ViewState();
            vs.reset();
            vs.setCount(-1);
            vs.setMode(0);
            vs.setStatus(R.string.server_feedback);
            vs.setPage(prompt);
            vs.disableCancel();
            this.dispatchResult(vs);
        }
    }

    @Override
    public final Object getRequestParams() {
        String query;
        // Types 1 and 2 share the base query and currency; a non-empty password goes as bankpwd
        // for type 1 and fundpwd for type 2, e.g. type 2, bank "B", amount "100", currency "0" and
        // no password give base + "&moneytype=0&bankcode=B&banktrantype=2&tranamt=100".
        if (transferType == 1 || transferType == 2) {
            query = NavHelper.buildQueryString(21);
            query += "&moneytype=" + currency;
            if (transferType == 1) {
                if (password != null && !password.equals("")) {
                    query += "&bankcode=" + bankCode + "&bankpwd=" + Uri.encode(password) + "&banktrantype=1&tranamt=" + amount;
                } else {
                    query += "&bankcode=" + bankCode + "&banktrantype=1&tranamt=" + amount;
                }
            } else if (transferType == 2) {
                if (password != null && !password.equals("")) {
                    query += "&fundpwd=" + Uri.encode(password) + "&bankcode=" + bankCode + "&banktrantype=2&tranamt=" + amount;
                } else {
                    query += "&bankcode=" + bankCode + "&banktrantype=2&tranamt=" + amount;
                }
            }

        } else {
            query = "";
        }

        return query;
    }

    @Override
    protected final void exit() {
        // Leaving is refused while a submission is in flight or after a successful one.
        if (!submitting) {
            super.exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        encryptRequest = true;
        submitting = false;
        // Extras are read by the keys t type, bc bank code, bn bank name, p password, a amount and
        // c currency; getExtras must not be null.
        transferType = extras.getInt("t");
        bankCode = extras.getString("bc");
        bankName = extras.getString("bn");
        password = extras.getString("p");
        amount = extras.getString("a");
        currency = extras.getString("c");

        TextView view = new TextView(this);
        content = new StringBuilder();
        String[] currencyNames = new String[]{"人民币", "港币", "美元"};
        content.append("请确认您的操作；\r\n");
        // Only types 1 and 2 add a direction line naming the bank.
        if (this.transferType == 1) {
            this.content.append("银行转资金帐号：");
            this.content.append("转出银行-" + bankName);
        }

        if (this.transferType == 2) {
            this.content.append("资金帐号转银行：");
            this.content.append("转入银行-" + bankName);
        }
        content.append(";\r\n");
        content.append("金额：");
        content.append(amount);
        content.append(";\r\n");
        content.append("币种：");
        // currency must be "0", "1" or "2" because it indexes the three currency names; other
        // values throw.
        content.append(currencyNames[Integer.parseInt(currency)]);
        content.append(";\r\n");
        view.setTextSize(25);
        view.setTextColor(NavHelper.currentContrastColor());
        view.setBackgroundColor(NavHelper.currentThemeColor());
        view.setText(content.toString());
        DelayedCallback.start(this, -1, 1000L);
        super.initActivity(savedInstanceState, view);
        this.url = "tc_mfuncno=500";
    }

    @Override
    public final void onValueChanged(int n) {
        TtsSpeaker.speak(this, content.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // Back is swallowed while submitting; otherwise the case falls through to default and
            // the base class handles it.
            case KeyEvent.KEYCODE_BACK: {
                if (submitting) {
                    return true;
                }
            }

            default: {
                return super.onKeyDown(keyCode, keyEvent);
            }
        }
    }

}
