/*
 * Abstract base for pages that show the logon layout inside the custom-titled frame and send one
 * request on start. initActivity reads the request URL, title and uid from the intent, and onStart
 * calls requestData while autoLoad holds. The connection's reply lands in onData, which stores the
 * bytes and error flag in fields and posts message 0. handleResponse reads those fields, hides the
 * title progress bar, and either shows the error dialog with errorMessage or passes the parsed
 * records to the subclass's onResponse.
 */
package com.lorvoza.androidblind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.client.data.RecordFile;
import com.client.callback.DataHandler;
import com.client.callback.Provider;

import java.util.Timer;

/**
 * 加载登录布局的画面的基类，发送请求并显示返回的结果或错误。
 */
public abstract class LorvozaActivity extends Activity implements Provider, DataHandler {
    
    /**
     * An instance constant chosen apart from other ids; onCreateDialog and onPrepareDialog use it
     * to recognise the error dialog.
     */
    protected final int ERROR_DIALOG_ID = -99;
    
    protected static void onPreCreate() {
    }
    
    protected static void onPreLoad() {
    }
    
    /**
     * 按钮栏的第一个按钮。
     */
    protected Button     leftButton;
    /**
     * 按钮栏的第二个按钮。
     */
    protected Button     rightButton;
    /**
     * 错误信息
     */
    protected String     errorMessage;
    /**
     * Read from the "uid" extra, 0 when the extra is absent.
     */
    protected int        userId;
    protected boolean    autoLoad = true;
    protected ImageView  appIcon;
    protected TextView   titleText;
    protected Handler    handler = new LorvozaActivityHandler(this);
    protected String     requestUrl;
    protected boolean    closeOnExit = false;
    protected boolean    encryptRequest;
    protected boolean    showResult = true;
    /**
     * errorFlag and responseData are written by onData and then read by handleResponse; a newer
     * reply replaces them before older ones are handled.
     */
    protected boolean    errorFlag = false;
    protected byte[]     responseData;
    protected FrameLayout   contentView;
    private ProgressBar  progressBar;
    protected LinearLayout buttonBar;
    private Timer        refreshTimer = null;
    
    /**
     * The logon layout is inflated before super.onCreate, then the custom title is requested
     * before setContentView as Android requires; progressBar is the title bar's own bar, not a new
     * view.
     */
    protected final void initActivity(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.logon, null);
        super.onCreate(savedInstanceState);
        
        LorvozaApplication.getInstance().initConnection(
                getApplicationContext());
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.maincell);
        contentView = (FrameLayout)findViewById(R.id.MainContentView);
        contentView.addView(view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_1);
        
        appIcon = (ImageView)findViewById(R.id.AppIcon);
        
        titleText = (TextView)findViewById(R.id.titleText);
        progressBar = (ProgressBar)findViewById(R.id.titleProgress);
        
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra("requrl");
        String title = intent.getStringExtra("wintitle");
        userId = intent.getIntExtra("uid", 0);

        if (title != null) {
            titleText.setText(title);
        }
        
        buttonBar = (LinearLayout)findViewById(R.id.BtnBar);
        leftButton = (Button)findViewById(R.id.Btn0);
        rightButton = (Button)findViewById(R.id.Btn1);
        
        leftButton.setOnClickListener(new PreCreateClickListener(this));
        rightButton.setOnClickListener(new LorvozaActivityExitClickListener(this));
        setButtonTexts();
    }
    
    public final void showToast(String message) {
        int len = message.length();
        int dur = (len < 15) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(this, message, dur).show();
    }
    
    /**
     * The user argument is ignored, so every reply goes down the same path.
     */
    @Override
    public final void onData(byte[] responseData, boolean isError, int user) {
        this.responseData = responseData;
        errorFlag = isError;
        handler.sendEmptyMessage(0);
    }
    
    /**
     * Called only with a parsed reply whose first record is neither an error nor at its end;
     * netError is always false here.
     */
    protected abstract void onResponse(RecordFile[] files,
            boolean netError);
    
    /**
     * With null data and no error, nothing is shown beyond hiding the progress bar. A network
     * error shows the connection's error message, and the cancelled result is set only when data
     * is present.
     */
    protected final void handleResponse() {
        progressBar.setVisibility(View.INVISIBLE);
        byte[] data = responseData;
        boolean netError = errorFlag;
        if (data == null) {
            if (netError) {
                errorMessage = LorvozaApplication.getInstance().getConnection()
                .getErrorMessage();
                showDialog(ERROR_DIALOG_ID);
            }
        } else {
            try {
                if (netError) {
                    errorMessage = LorvozaApplication.getInstance().getConnection()
                            .getErrorMessage();
                    setResult(Activity.RESULT_CANCELED);
                    showDialog(ERROR_DIALOG_ID);
                } else {
                    RecordFile[] files = RecordFile.parseAll(data);
                    RecordFile file = files[0];
                    
                    // An error or empty first record becomes the dialog message. A lone record
                    // with zero rows shows the no_record text; for example, two records, or one
                    // with rows, show the first record's first value instead.
                    if (file.isError() || file.isAtEnd()) {
                        if (files.length == 1 && file.getRowCount() == 0) {
                            errorMessage = getResources().getString(
                                    R.string.no_record);
                        } else {
                            errorMessage = file.readFirstValue();
                        }
                        setResult(Activity.RESULT_CANCELED);
                        showDialog(ERROR_DIALOG_ID);
                    } else {
                        onResponse(files, netError);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing, including an empty record array at files[0], shows
                // the exception's text in the error dialog.
                errorMessage = e.toString();
                showDialog(ERROR_DIALOG_ID);
            }
        }
    }
    
    public final void showResourceToast(int messageId) {
        showToast(getResources().getString(messageId));
    }
    
    protected void setButtonTexts() {
        leftButton.setText(R.string.btn_0);
        rightButton.setText(R.string.btn_1);
    }
    
    protected void autoRequest() {
        if (autoLoad) {
            requestData();
        }
    }
    
    /**
     * Supplies the request URL to the connection, as this activity is enqueued as its Provider.
     */
    @Override
    public Object getRequestParams() {
        return requestUrl;
    }
    
    public void requestData() {
        // The left button stays disabled while the request is out.
        leftButton.setEnabled(false);
        
        showProgress();
        
        // Selects request code 36 when encryptRequest is set, otherwise 0.
        byte code = (byte)(encryptRequest ? 36 : 0);
        try {
            LorvozaApplication
                    .getInstance()
                    .getConnection()
                    .enqueue(this, this, code, true);            
        } catch (Exception e) {
            // On failure the progress bar is hidden and the error shown, as for a failed reply;
            // the left button stays disabled.
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
            errorMessage = e.toString();
            showDialog(ERROR_DIALOG_ID);
        }
    }
    
    protected final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    
    protected void exit() {
        finish();
    }
    
    /**
     * The error dialog has a fixed title and is cancelable; any other id falls back to Activity's
     * default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case ERROR_DIALOG_ID:
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            dialog = build.setTitle(R.string.error).setMessage(errorMessage)
                    .setPositiveButton(R.string.btn_Confirm,
                            new LorvozaActivityDialogListener(this)).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case ERROR_DIALOG_ID:
            ((AlertDialog)dialog).setMessage(errorMessage);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // If the automatic request throws, the page is closed instead of being left half loaded.
        try {
            autoRequest();
        } catch (Exception e) {
            finish();
        }
    }
}
