/*
 * Confirmation screen for a transfer whose summary text arrives in the "content" extra: the left
 * button sends one request with encryptRequest set, and onData shows the outcome in a dialog.
 * submitting blocks repeat sends and the back key; it is cleared on transport or server errors so
 * the user can retry, but stays set after success.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;

public class TransferConfirm extends BasicActivity {
    private TextView contentView;
    private boolean submitting;

    @Override
    protected final void onLeftButton() {
        if (!submitting) {
            submitting = true;
            requestData();
        }
    }

    @Override
    public final void onData(byte[] content, boolean errorFlag) {
        // Transport failure: shows the connection's error message under the transfer_failed
        // status.
        if (errorFlag) {
            ViewState vs = new ViewState();
            vs.reset();
            vs.setCount(-1);
            vs.setMode(0);
            vs.setStatus(R.string.transfer_failed);
            vs.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
            vs.disableCancel();
            this.dispatchResult(vs);
            submitting = false;
        } else {
            RecordFile recordFile = new RecordFile(content);
            // A server error shows the first value of the reply as the message.
            if (recordFile.isError()) {
                ViewState vs = new ViewState();
                vs.reset();
                vs.setCount(-1);
                vs.setMode(0);
                vs.setStatus(R.string.error);
                vs.setContent(recordFile.readFirstValue());
                vs.disableCancel();
                this.dispatchResult(vs);
                submitting = false;
            } else {
                // Any reply that is not an error means the transfer was taken, with or without rows.
                ViewState vs = new ViewState();
                vs.reset();
                vs.setCount(-1);
                vs.setMode(0);
                vs.setStatus(R.string.prompt);
                vs.setContent("转帐已提交，请在帐户资金中查询！");
                vs.disableCancel();
                this.dispatchResult(vs);
                // -1 equals Activity.RESULT_OK, so the caller sees success; submitting is left
                // set, so no second submission can start.
                this.setResult(-1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The body is a plain large black TextView on the list menu background, passed to
        // initActivity.
        contentView = new TextView(this);
        this.contentView.setBackgroundResource(R.drawable.listmenubackground);
        this.contentView.setTextSize(26);
        contentView.setTextColor(Color.BLACK);
        super.initActivity(savedInstanceState, this.contentView);
        // Only the left submit button is shown.
        this.rightButton.setVisibility(View.GONE);
        encryptRequest = true;
        // onLeftButton is what triggers the single submission.
        autoLoad = false;
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        this.contentView.setText(bundle.getString("content"));
        submitting = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // Back is ignored while submitting; otherwise the case falls through to the base
            // handling.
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
