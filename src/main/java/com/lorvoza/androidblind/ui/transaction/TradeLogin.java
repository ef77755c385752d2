/*
 * Trading login screen: restores the last account and account type from settings, and queues a
 * login request with encryptRequest set. requestData checks the inputs and queues the request, and
 * getRequestParams builds its query from url and the fields. onData either shows an error dialog
 * or stores the fund account, shareholder accounts and account name in the application object and
 * posts message 6. onLoad saves the account and type, keeps the password as the session token and
 * closes the screen with result 1.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.Settings;
import com.lorvoza.androidblind.utils.ResponseGuard;

public class TradeLogin extends BasicActivity {

    private String savedAccountType;
    //登陆类型下拉框
    Spinner accountTypeSpinner;

    /**
     * Account type codes in the same order as the spinner's entries: spinner position i is both
     * restored from and read as accountTypeCodes[i].
     */
    private String[] accountTypeCodes = { "Z", "0", "1", "2", "3"};
    private String savedAccount;

    //登录帐号
    EditText accountInput;

    //密码输入框
    private EditText passwordInput;

    //动态口令输入框
    private EditText loginKeyInput;



    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.tradelogin);
        encryptRequest = true;
        autoLoad = false;
        // Fixed base of the login query; getRequestParams appends the account type, account,
        // password and auth fields.
        url = "tc_mfuncno=3500&tc_sfuncno=6";

        //读取保存的交易帐号(9)与帐号类型(8)
        Settings settings = LorvozaApplication.getInstance().getSettings();
        savedAccount = settings.getValue(9);
        savedAccountType = settings.getValue(8);

        accountTypeSpinner = (Spinner) findViewById(R.id.AccountType);
        accountInput = (EditText) findViewById(R.id.Account);
        passwordInput = (EditText) findViewById(R.id.Pwd);
        loginKeyInput = (EditText) findViewById(R.id.LoginKey);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.account_types,R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountTypeSpinner.setAdapter(adapter);
        // Selects the entry whose code matches the saved type; a null or unknown saved type leaves
        // the spinner's default selection.
        for(int i=0 ; i< accountTypeCodes.length;i++){
            if(accountTypeCodes[i].equals(savedAccountType)){
                accountTypeSpinner.setSelection(i);
                break;
            }

        }
        accountInput.setText(savedAccount);
        accountTypeSpinner.setContentDescription(this.getResources().getString(R.string.select_acc_type));
        accountTypeSpinner.setOnItemSelectedListener(new TradeLoginSpinnerListener(this));
        //设置label文字字体颜色
        for (int i = 0; i < 6; i++) {
            TextView tvLabel = (TextView) this.findViewById(ResponseGuard.labelIds[i]);
            tvLabel.setTextColor(NavHelper.currentContrastColor());
        }
        //设置背景色
        ScrollView sv = (ScrollView) findViewById(R.id.ScrollView01);
        sv.setBackgroundColor(NavHelper.currentThemeColor());
    }

    @Override
    public final void onData(byte[] data, boolean errorFlag) {
        super.onData(data, errorFlag);

        // A transport failure shows the connection's own error message in a dialog with no cancel
        // option.
        if (errorFlag) {
            ViewState vs = new ViewState();
            vs.reset();
            vs.setCount(0);

            vs.setMode(0);

            vs.setStatus(R.string.error);
            vs.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
            vs.disableCancel();

            dispatchResult(vs);
            return;
        }

        // Record 0 supplies the account name, record 1 the fund account and record 2, when
        // present, the shareholder accounts.
        RecordFile[] rFiles = RecordFile.parseAll(data);
        // Fewer than two records is treated as a failure, with the last record's first value as
        // the server's message.
        if (rFiles.length < 2){
            ViewState vs = new ViewState();
            vs.reset();
            vs.setCount(0);

            vs.setMode(0);

            vs.setStatus(R.string.error);
            vs.setContent(rFiles[rFiles.length - 1].readFirstValue());
            vs.disableCancel();
            String errorString = rFiles[rFiles.length - 1].readFirstValue();
            // Four token and authentication messages get an extra hint line, one text for the
            // first three and another for the last; any other message is shown as is.
            if (errorString.contains("找不到令牌") || errorString.contains("令牌验证失败") || errorString.contains("认证失败，您已经申请了动态口令") || errorString.contains("此认证方式没有申请")){
                if (errorString.contains("找不到令牌") || errorString.contains("令牌验证失败") || errorString.contains("认证失败，您已经申请了动态口令")){
                    vs.setContent(rFiles[rFiles.length - 1].readFirstValue()+"\n手机令牌认证失效，请重新申请令牌");
                    dispatchResult(vs);
                }else{
                    vs.setContent(rFiles[rFiles.length - 1].readFirstValue()+"\n此认证方式没有申请,请重新登录");
                    dispatchResult(vs);
                }

            }else{
                dispatchResult(vs);
            }

            return;
        }

        RecordFile shareholderRecord;
        // A missing third record is replaced by an empty RecordFile so shareholderAccounts is never
        // set to null here.
        if (rFiles.length < 3)
            shareholderRecord = new RecordFile();
        else
            shareholderRecord = rFiles[2];
        
        // Both the account name and the pending request get record 0's first value with
        // "&operway=i" appended, and the pending request also takes the typed password.
        LorvozaApplication.getInstance().setFundAccount(rFiles[1]);
        LorvozaApplication.getInstance().setShareholderAccounts(shareholderRecord);
        LorvozaApplication.getInstance().accountName = rFiles[0].readFirst() + "&operway=i";
        LorvozaApplication.getInstance().addPendingRequest(rFiles[1], shareholderRecord, passwordInput.getText().toString(), rFiles[0].readFirst() + "&operway=i");
        handler.sendEmptyMessage(6);
    }





    @Override
    protected final void onLoad() {
        // Saves the typed account under key 9 and the selected type's code under key 8, so the
        // next onCreate restores them.
        Settings settings = LorvozaApplication.getInstance().getSettings();
        settings.setValue(9,this.accountInput.getText().toString());
        settings.setValue(8,this.accountTypeCodes[(int) accountTypeSpinner.getSelectedItemId()]);
        // The typed password becomes the session token and keyBytes is cleared; the activity then
        // returns result 1 to its caller and closes.
        LorvozaApplication.getInstance().token = passwordInput.getText().toString();
        LorvozaApplication.getInstance().keyBytes = null;
        this.showResourceToast(R.string.trade_login_success);
        setResult(1);
        finish();
    }

    @Override
    protected final void onLeftButton() {
        requestData();
    }

    @Override
    public final void requestData() {
        // Both account and password must be non-empty; otherwise a prompt is shown and nothing is
        // sent.
        if (this.accountInput.getText().length() == 0 || this.passwordInput.getText().length() == 0) {
            showResourceToast(R.string.input_acc_pwd);
            return;
        }

        try {
            // Queues this activity as both request source and reply receiver with type byte 36,
            // then posts message 5; any exception from queuing only shows a toast.
            LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) 36, false);
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            showToast("程序出错，请关闭重试");
        }

    }

    @Override
    public final Object getRequestParams() {
        String loginKey = "";
        if (loginKeyInput.getText() != null)
            loginKey = loginKeyInput.getText().toString();

        String actType = accountTypeCodes[(int) accountTypeSpinner.getSelectedItemId()];
        // An empty or missing dynamic key selects auth type 0 with empty auth data; a typed key
        // selects type 2 and is sent URL-encoded.
        String authString;
        if (loginKey.length() > 0)
            authString = "&operway=i&authtype=2&authdata=" + Uri.encode(loginKey);
        else
            authString = "&operway=i&authtype=0&authdata=";

        // e.g. type "Z" and account "100" give url + "&inputtype=Z&custorgid=&inputid=100&trdpwd="
        // followed by the password and auth part. Typed values are escaped, e.g. "a&b" goes as "a%26b".
        return url + "&inputtype=" + actType + "&custorgid=&inputid=" + Uri.encode(accountInput.getText().toString()) + "&trdpwd=" + Uri.encode(passwordInput.getText().toString()) + authString;
    }
}
