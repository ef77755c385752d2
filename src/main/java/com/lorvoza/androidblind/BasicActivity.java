/*
 * Base screen that puts a subclass's content view into a frame with a custom title bar and a
 * three-button bar, then loads data for it. initActivity reads the url, title and uid from the
 * launching intent. While autoLoad holds, onStart enqueues the request on the application's shared
 * connection. The reply comes back through onData, which clears autoLoad and routes it by request
 * code to onDataReceived and the two-argument onData hook. Result and message states reach the
 * user either at once, as an alert or toast, or as bundles posted to handler; dialogTitle and
 * dialogMessage are shared by showAlert, the dialog callbacks and the saved instance state.
 */
package com.lorvoza.androidblind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.utils.ResponseGuard;
import com.client.callback.DataHandler;
import com.client.callback.Provider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带标题栏和按钮栏的Activity基类。
 */
public class BasicActivity extends Activity implements Provider, DataHandler {
    
    /**
     * Dialog ids for showDialog; onCreateDialog here builds only ERROR_DIALOG_ID, and
     * onPrepareDialog fills in the text for both ids.
     */
    protected static final int ERROR_DIALOG_ID = 0;
    protected static final int EXIT_DIALOG_ID  = -1;
    
    /**
     * Intent extra keys read in initActivity; a page opened for this activity must use these same
     * keys for its url, title and uid to be picked up.
     */
    private static final String KEY_UID = "u";
    
    private static final int    UID_NONE       = 0;
    
    /** 页面的标题 */
    private static final String KEY_TITLE      = "w";
    /** 页面请求的URL */
    private static final String KEY_URL        = "r";
    
    protected boolean started = false;
    
    /**
     * Registered for the finish broadcast in onStart and unregistered in onDestroy, which then
     * sets it to null so it is never unregistered twice.
     */
    protected FinishBroadcastReceiver finishReceiver = new FinishBroadcastReceiver(this);
    
    protected static void onPreCreate() {
    }
    
    /**
     * 按钮栏的第一个按钮。
     */
    protected Button leftButton;
    /**
     * 按钮栏的第二个按钮。
     */
    protected Button rightButton;
    /**
     * 按钮栏的附加按钮，默认隐藏。
     */
    protected Button extraButton;
    
    /*
     * 提示对话框的标题和内容
     */
    protected String   dialogTitle;
    protected String   dialogMessage;
    
    /**
     * Replaced by a fresh bundle on every non-cancelable dispatch before it is filled and attached
     * to a message.
     */
    private Bundle messageData = new Bundle();
    
    /**
     * True until the first reply passes through onData; while it stays true, every onStart issues
     * requestData again.
     */
    public boolean        autoLoad = true;
    protected ImageView   appIcon;
    public TextView       titleText;
    /**
     * Receives the codes posted below: 0, 1 and 2 from the dispatch methods, 4 when a reply
     * arrives and 5 after a request is enqueued.
     */
    public Handler        handler = new ActivityHandler(this);
    protected FrameLayout contentView;
    /**
     * Request parameter returned by getRequestParams; requestData does nothing while it is null or
     * empty.
     */
    protected String      url = null;
    protected int         uid;
    /**
     * Keeps the uid the page was launched with, even if uid is changed later.
     */
    protected int         savedUid;
    protected boolean     closeOnExit = false;
    /**
     * Makes requestData pass request code 36 instead of 0 to the connection queue.
     */
    protected boolean     encryptRequest;
    protected boolean     resultPending;
    protected ProgressBar progressBar;
    protected ProgressBar titleProgress;
    protected LinearLayout buttonBar;
    /**
     * Null whenever no refresh is scheduled; startRefresh and stopRefresh use this to avoid a
     * second timer or a second cancel.
     */
    protected Timer        refreshTimer = null;
    
    /**
     * Must be called from a subclass's onCreate in place of super.onCreate, since it makes that
     * call itself. The custom title feature is requested before setContentView, as Android
     * requires, and the title views are only looked up after setFeatureInt has installed
     * custom_title_1.
     */
    protected final void initActivity(Bundle savedInstanceState,
            View content) {
        super.onCreate(savedInstanceState);
        
        // Creates the shared connection only the first time; the other activities reuse it.
        LorvozaApplication.getInstance().initConnection(
                getApplicationContext());
        
        // Restores the error dialog text saved by onSaveInstanceState, so a dialog re-created
        // after rotation shows the same title and message.
        if (savedInstanceState != null) {
            dialogTitle = savedInstanceState.getString("title");
            dialogMessage = savedInstanceState.getString("message");
        }
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.maincell);
        contentView = (FrameLayout)findViewById(R.id.MainContentView);
        contentView.addView(content);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_1);
        
        appIcon = (ImageView)findViewById(R.id.AppIcon);
        
        titleText = (TextView)findViewById(R.id.titleText);
        titleProgress = (ProgressBar)findViewById(R.id.titleProgress);
        
        Intent intent = getIntent();
        url = intent.getStringExtra(KEY_URL);
        String title = intent.getStringExtra(KEY_TITLE);
        // If the launching intent has no uid extra, uid is UID_NONE (0). savedUid keeps the
        // value the page was launched with.
        uid = intent.getIntExtra(KEY_UID, UID_NONE);
        savedUid = uid;
        
        if (title != null) {
            titleText.setText(title);
        }
        
        buttonBar = (LinearLayout)findViewById(R.id.BtnBar);
        leftButton = (Button)findViewById(R.id.Btn0);
        rightButton = (Button)findViewById(R.id.Btn1);
        extraButton = (Button)findViewById(R.id.BtnExtra);
        extraButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new LeftButtonClickListener(this));
        // setButtonTexts is called last so that overrides find all three buttons already looked
        // up.
        rightButton.setOnClickListener(new BasicActivityExitClickListener(this));
        
        setButtonTexts();
    }
    
    protected final void setupLayout(Bundle savedInstanceState, int layoutId) {
        // The layout is inflated without a parent, so its root layout params are not applied until
        // it is added to contentView.
        initActivity(savedInstanceState, LayoutInflater.from(this)
                .inflate(layoutId, null));
    }
    
    protected final void resetContentMargins() {
        // The cast only holds while MainContentView sits directly in a LinearLayout in maincell.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)contentView
                .getLayoutParams();
        layout.setMargins(0, 0, 0, 0);
        contentView.setLayoutParams(layout);
    }
    
    protected void exit() {
        finish();
    }
    
    /**
     * Hook for request code 3 in onActivityResult; the default ignores resultCode and just
     * finishes.
     */
    protected void finishOnResult(int resultCode) {
        finish();
    }
    
    protected void onLeftButton() {
    }
    
    protected void setButtonTexts() {
        leftButton.setText(R.string.btn_0);
        rightButton.setText(R.string.btn_1);
        extraButton.setText(R.string.btn_setting);
    }
    
    /**
     * 设定标题栏文字。
     * 
     * @param text
     */
    public final void setTitleText(String text) {
        titleText.setText(text);
    }
    
    public void onData(byte[] data, boolean error) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Request codes 1 and 2 always finish this page, and 3 defers to finishOnResult; any other
        // code is left to subclasses.
        switch (requestCode) {
        case 1:
            finish();
            break;
        case 2:
            finish();
            break;
        case 3:
            finishOnResult(resultCode);
            break;
        }
    }
    
    protected final void showAlert(int title, String message) {
        // While a reset has set skipNext, no alert is shown; any exception from the resource
        // lookup or showDialog is swallowed, so the alert is simply lost.
        if (ResponseGuard.skipNext) {
            return;
        }
        
        try {
            dialogTitle = getResources().getString(title);
            dialogMessage = message;
            showDialog(ERROR_DIALOG_ID);
        } catch (Exception e) {
        }
    }
    
    protected final void showResourceMessage(int title, int messageId) {
        showAlert(title, getResources().getString(messageId));
    }
    
    protected void onMessage(int type, Object data) {
        
    }
    
    /**
     * A cancelable state is shown at once: its content text if present, otherwise the string
     * resource named by getPage. Any other state is posted to handler with what 2 when it carries
     * content text, or with what 1 when it carries only a resource id, for example content null
     * and page R.string.x gives what 1.
     */
    protected final void dispatchResult(ViewState state) {
        if (state.isCancelable()) {
            String content = state.getContent();
            if (content != null) {
                showAlert(state.getStatus(), content);
            } else {
                showResourceMessage(state.getStatus(), state.getPage());
            }
        } else {
            // Each message gets a bundle of its own, so a state posted next cannot overwrite it.
            messageData = new Bundle();
            messageData.putInt("titId", state.getStatus());
            messageData.putString("msgVal", state.getContent());
            messageData.putInt("msgId", state.getPage());
            messageData.putInt("act", state.getCount());
            messageData.putInt("reqCode", state.getMode());
            messageData.putBundle("postData", state.getExtras());
            
            Message message = new Message();
            if (state.getContent() != null) {
                message.what = 2;
            } else {
                message.what = 1;
            }
            message.setData(messageData);
            handler.sendMessage(message);
        }
    }
    
    public final void dispatchMessage(ViewState state) {
        if (state.isCancelable()) {
            // Cancelable messages become a toast built from the page resource id.
            showResourceToast(state.getPage());
            
        } else {
            messageData = new Bundle();
            
            String message = state.getContent();
            // A nonzero page id wins over the content text; for example, page R.string.x with
            // content "abc" posts the resource text, not "abc".
            if (state.getPage() != 0) {
                message = getString(state.getPage());
            }
            
            messageData.putString("msgVal", message);
            messageData.putInt("act", state.getCount());
            messageData.putInt("reqCode", state.getMode());
            messageData.putBundle("postData", state.getExtras());
            
            Message msg = new Message();
            msg.what = 0;
            msg.setData(messageData);
            handler.sendMessage(msg);
        }
    }
    
    public final void showResourceToast(int messageId) {
        showToast(getResources().getString(messageId));
    }
    
    public final void showToast(String message) {
        int len = message.length();
        // Texts of fewer than 15 characters get the short duration: a 14-character message shows
        // briefly, while a 15-character one shows long.
        int dur = (len < 15) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(this, message, dur).show();
    }
    
    /**
     * The error dialog cannot be cancelled with the back key, so it closes only through its
     * confirm button and ExitDialogListener; the window behind it is blurred.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        
        switch (id) {
        case ERROR_DIALOG_ID:
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            dialog = build.setCancelable(false)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setPositiveButton(R.string.btn_Confirm,
                            new ExitDialogListener(this)).create();
            break;
        }
        
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        return dialog;
    }
    
    /**
     * Unregisters before super.onDestroy while the receiver is still known to the context.
     */
    @Override
    protected void onDestroy() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * Dialogs are created once per id and reused by showDialog, so the current title and message
     * must be set again here on each show.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case EXIT_DIALOG_ID:
            ((AlertDialog)dialog).setTitle(R.string.Title_Quit);
            ((AlertDialog)dialog).setMessage(getString(R.string.Msg_Quit_confirm));
            break;
        case ERROR_DIALOG_ID:
            ((AlertDialog)dialog).setTitle(dialogTitle);
            ((AlertDialog)dialog).setMessage(dialogMessage);
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending dialog text so initActivity can restore it on re-creation.
        outState.putString("title", dialogTitle);
        outState.putString("message", dialogMessage);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The finish receiver is registered on every start for the action
     * "com.lorvoza.broadcast.finish", so sending that broadcast closes every such page that is
     * started.
     */
    @Override
    protected void onStart() {
        if (autoLoad) {
            requestData();
        }
        
        if (finishReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorvoza.broadcast.finish");
            registerReceiver(finishReceiver, filter);
        }
        
        super.onStart();
    }
    
    protected void onLoad() {
    }
    
    /**
     * The first reply after a reset only clears skipNext and is dropped. Any later reply posts 4,
     * stops further automatic loads and is passed on with its request code.
     */
    @Override
    public void onData(byte[] responseData, boolean isError, int user) {
        if (ResponseGuard.skipNext) {
            ResponseGuard.skipNext = false;
            return;
        }
        
        handler.sendEmptyMessage(4);
        autoLoad = false;
        
        onDataReceived(responseData, isError, user);
    }
    
    public void onDataReceived(byte[] responseData, boolean isError,
            int requestCode) {
        // Only request code 0 reaches the two-argument onData; subclasses override this method to
        // handle other codes.
        if (requestCode == 0) {
            onData(responseData, isError);
        }
    }
    
    // from interface Provider
    @Override
    public Object getRequestParams() {
        // The url is handed to the connection as the request parameters, because requestData
        // enqueues this object as its Provider.
        return url;
    }
    
    protected void startRefresh() {
        // The first RefreshTask runs after 500 ms, then every 10000 ms on the Timer's background
        // thread; a second call while a timer exists does nothing.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            TimerTask refreshTask = new RefreshTask(this);
            refreshTimer.scheduleAtFixedRate(refreshTask, 500L, 10000L);
        }
    }
    
    protected void stopRefresh() {
        // A cancelled Timer cannot be rescheduled, so it is dropped and startRefresh builds a new
        // one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
    
    /**
     * 数据更新的入口函数。
     */
    public void requestData() {
        // Entry point for loading data, used by onStart, reload and refresh. This activity is
        // passed to the connection as both the parameter provider and the reply handler, and 5 is
        // posted only when enqueue did not throw; otherwise a short error toast is shown.
        if (url == null || url.equals("")) {
            return;
        }
        
        byte code = 0;
        if (encryptRequest) {
            code = 36;
        }
        
        try {
            LorvozaApplication
                    .getInstance()
                    .getConnection()
                    .enqueue(
                            this,
                            this,
                            code,
                            true);
            
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            Toast.makeText(this, "程序出错，请关闭重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void reload() {
        requestData();
    }
    
    protected final void showProgress() {
        // Each call adds a new centered bar over the content and keeps only the newest in
        // progressBar, which is the one hideProgress hides.
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addContentView(progressBar, params);
    }
    
    protected final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
