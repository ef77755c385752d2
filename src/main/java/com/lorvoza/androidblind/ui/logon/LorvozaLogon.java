/*
 * Logon activity that checks for a downloaded update package and signs in with stored credentials.
 * It then opens registration, shows a notice, fetches config files or opens the main frame. The
 * step field decides both what getRequestParams builds and how onResponse reads the reply, so step
 * must be set before each request is enqueued. Later steps start DelayedCallback with this
 * activity as listener, and onValueChanged enqueues the request for the current step. launchedNext
 * records whether another screen was started, so onDestroy resets the application only when logon
 * ends without moving on.
 */
package com.lorvoza.androidblind.ui.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbenix.KeyCipher;
import com.elbenix.ByteEncoder;
import com.lorvoza.androidblind.LorvozaActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.Settings;
import com.lorvoza.androidblind.server.ServerSelector;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.utils.ResponseGuard;
import com.client.base.common.DelayedCallback;
import com.client.base.common.ValueListener;
import com.a.d.network.ConnectionThread;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;

import java.io.File;

public class LorvozaLogon extends LorvozaActivity implements ValueListener {
    /**
     * Cleared when a registered user gets a newer server version. Being static, the value holds
     * for the whole process.
     */
    public static boolean autoUpdateEnabled = true;
    /**
     * True only when both the saved login ID and the saved password are non-empty. It is sent as
     * loginType, and together with the server's isok flag it decides whether the user counts as
     * registered.
     */
    private boolean hasSavedLogin;
    /**
     * Path of an update package that autoRequest inspects before logging in.
     */
    String apkFilePath;
    /**
     * Locally stored version, read from settings in onCreate and compared with the server's
     * version.
     */
    String currentVersion;
    private String helpInfo = "";
    private String dialogContentText = "";
    String noticeText = null;
    /**
     * Current request phase, one of the three step constants below.
     */
    int step;
    private final int stepLogin = 0;
    private final int stepRegTips = 1;
    private final int stepConfig = 2;
    /**
     * Set through markUpdateSkipped; autoRequest then stops offering the downloaded package.
     */
    boolean updateSkipped = false;
    boolean configPending = false;
    /**
     * Set whenever another activity is started before finishing, so onDestroy leaves the
     * application state alone.
     */
    boolean launchedNext = false;
    private NetworkReceiver networkReceiver;
    ProgressDialog progressDialog;
    private String loginId;
    private String loginPwd;
    /**
     * Receives message 0 when update text not seen before arrives in the login reply.
     */
    private Handler uiHandler = new VersionCheckHandler(this);
    /**
     * Version reported by the server in the login reply.
     */
    public String version;
    private String updateInfo = "";
    private String regInfo = "";

    /**
     * Parses every record in data and stores each good one as system data: type 1 for sys.menu, 3
     * for sys.conf, 2 otherwise. An error record makes the result false, but the loop still saves
     * the rest. An empty set of records returns true.
     */
    public static boolean saveConfigFiles(byte[] data) {
        RecordFile[] files = RecordFile.parseAll(data);
        boolean ok = true;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isError()) {
                byte[] fileData = files[i].getData();
                int type = files[i].getStatus().equals("sys.menu") ? 1 : files[i].getStatus().equals("sys.conf") ? 3 : 2;
                LorvozaApplication.getInstance().getDataStore().saveSysData(type, fileData);
            } else {
                ok = false;
            }
        }
        return ok;
    }

    static void markUpdateSkipped(LorvozaLogon logon) {
        logon.updateSkipped = true;
    }

    static void setConfigStep(LorvozaLogon logon) {
        logon.step = logon.stepConfig;
    }

    static void showLoginSuccess(LorvozaLogon logon) {
        logon.showResourceToast(R.string.login_success);
    }

    static void markLaunched(LorvozaLogon logon) {
        logon.launchedNext = true;
    }

    /**
     * Finishes a successful login. When setting 31 is "0" it moves to the registration-tips step;
     * otherwise it shows the success toast, opens the main frame with the "test" extra and
     * finishes.
     */
    private void continueLogin() {
        this.configPending = false;
        if (Settings.getValue(31).equals("0")) {
            this.step = stepRegTips;
            // No request is sent here; DelayedCallback later calls back with this activity as
            // listener.
            DelayedCallback.start(this, -1, 200);
        } else if (this.configPending) {
            this.step = stepConfig;
            DelayedCallback.start(this, -1, 200);
        } else {
            showResourceToast(R.string.login_success);
            Intent intent = new Intent(this, LorvozaMainFrame.class);
            intent.putExtra("extras", "test");
            startActivity(intent);
            this.launchedNext = true;
            finish();
        }
    }

    /**
     * Builds the query string for the current step. It returns an empty string for an unknown
     * step, or when KeyCipher cannot load its key.
     */
    @Override
    public final Object getRequestParams() {
        String str = "";
        if (this.step == stepLogin) {
            // The app's random key is encrypted with KeyCipher. The key part plus softName is
            // stored in the application and in setting 42. loginType, loginID and the value
            // ByteUtils.hashString gives for ID and password joined are then appended.
            String randomKey = LorvozaApplication.getInstance().getRandomKey();
            KeyCipher keyCipher = new KeyCipher();
            if (keyCipher.loadKey(this)) {
                String keyParams = "tc_mfuncno=100&tc_sfuncno=1&userKey=" + ByteEncoder.encode(keyCipher.encrypt(randomKey.getBytes()));
                StringBuilder sb = new StringBuilder(keyParams).append("&softName=");
                String softParams = sb.append(LorvozaApplication.getAppName()).toString();
                LorvozaApplication.getInstance().setKeyParams(softParams);
                LorvozaApplication.getInstance().getSettings().setValue(42, softParams);
                String typeParams = keyParams + "&loginType=" + (this.hasSavedLogin ? "1" : "0");
                str = typeParams + "&loginID=" + this.loginId + "&loginPwd="
                        + ByteUtils.hashString(this.loginId + this.loginPwd);
            }
        } else if (this.step == stepRegTips) {
            str = "tc_mfuncno=3501&tc_sfuncno=7&alias=reg_tips";
        } else if (this.step == stepConfig) {
            // The config step sends both the local and the server version.
            str = "tc_mfuncno=100&tc_sfuncno=2&curver=" + this.currentVersion + "&lastver=" + this.version;
        }
        return str;
    }

    /**
     * Enqueues the request for the registration-tips or config step; the value argument is not
     * used. Any exception while enqueuing finishes the activity.
     */
    @Override
    public final void onValueChanged(int value) {
        try {
            if (this.step == stepRegTips) {
                LorvozaApplication.getInstance().getConnection().enqueue(this, this);
            } else if (this.step == stepConfig) {
                LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) 36, true);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected final void onResponse(RecordFile[] recData, boolean netError) {
        // A network error in any step shows the error dialog with the connection's own message.
        if (netError) {
            this.errorMessage = LorvozaApplication.getInstance().getConnection().getErrorMessage();
            showDialog(ERROR_DIALOG_ID);
        } else if (this.step == stepLogin) {
            RecordFile recordFile = recData[0];
            // An error or exhausted record is reported with its first value.
            if (recordFile.isError() || recordFile.isAtEnd()) {
                this.errorMessage = recordFile.readFirstValue();
                showDialog(ERROR_DIALOG_ID);
                return;
            }
            byte registered = recordFile.getByte("isok");
            LorvozaApplication.getInstance().setSession(recordFile.getValueByName("session"));
            LorvozaApplication.getInstance().getSettings().setValue(40, recordFile.getValueByName("session"));
            // The session is stored before this check, so an empty one is saved and then aborts
            // the login.
            if ("".equals(recordFile.getValueByName("session"))) {
                this.errorMessage = getResources().getString(R.string.session_failed);
                showDialog(ERROR_DIALOG_ID);
                return;
            }
            this.version = recordFile.getValueByName("prd_soft_versn");
            // A non-null server version is kept both as accountNo and in setting 41.
            if (this.version != null) {
                LorvozaApplication.getInstance().accountNo = this.version;
                LorvozaApplication.getInstance().getSettings().setValue(41, this.version);
            }
            this.regInfo = recordFile.getStringByName("reginfo");
            this.helpInfo = recordFile.getValueByName("help");
            LorvozaApplication.getInstance().refreshFlag = recordFile.getValueByName("refresh");
            String serverUrl = recordFile.getValueByName("servurl");
            // A non-empty server URL becomes the host of every non-null slot among the first five
            // connection pools, and ServerSelector selects it too.
            if (!(serverUrl == null || serverUrl.equals(""))) {
                for (int i = 0; i < 5; i++) {
                    if (ConnectionThread.CONN_POOLS[i] != null) {
                        ConnectionThread.CONN_POOLS[i].getConnection().setHost(serverUrl);
                    }
                }
                ServerSelector.getInstance().selectAddress(serverUrl);
            }
            // Registered means saved credentials plus an isok byte of 1.
            boolean z = this.hasSavedLogin && registered == 1;
            // With an empty local version, a registered user skips the version check entirely.
            if (z && "".equals(this.currentVersion)) {
                continueLogin();
                return;
            }
            // A positive result means the server version ranks above the local one.
            if (NetworkUtil.compareVersionParts(this.version, this.currentVersion, ".", new int[]{0, 1, 2, 5}) > 0) {
                this.updateInfo = recordFile.getValueByName("prd_updateinfo");
                LorvozaApplication.getInstance().getSettings();
                // Message 0 is sent only for non-empty text that differs from the stored setting
                // 32, so the same update text triggers it once.
                if (!Settings.getValue(32).equals(this.updateInfo) && this.updateInfo != null && this.updateInfo.length() > 0) {
                    LorvozaApplication.getInstance().getSettings().setValue(32, this.updateInfo);
                    this.uiHandler.sendEmptyMessage(0);
                }
                if (!z) {
                    showResourceToast(R.string.not_registered);
                    Intent intent3 = new Intent(this, Register.class);
                    intent3.putExtra("notRegInfo", this.regInfo);
                    intent3.putExtra("helpInfo", this.helpInfo);
                    startActivity(intent3);
                    this.launchedNext = true;
                    finish();
                    return;
                }
                // A registered user facing a newer server version has auto update turned off, then
                // continues the login.
                autoUpdateEnabled = false;
                continueLogin();
                return;
            }
            // Unregistered users go to Register with the registration and help text from the
            // reply.
            if (!z) {
                showResourceToast(R.string.not_registered);
                Intent intent = new Intent(this, Register.class);
                intent.putExtra("notRegInfo", this.regInfo);
                intent.putExtra("helpInfo", this.helpInfo);
                startActivity(intent);
                this.launchedNext = true;
                finish();
                return;
            }
            // A registered user on the current version gets the tips step when setting 31 is "0".
            // Otherwise the main frame opens without the "test" extra that continueLogin adds.
            if (Settings.getValue(31).equals("0")) {
                this.step = stepRegTips;
                DelayedCallback.start(this, -1, 200);
                return;
            }
            showResourceToast(R.string.login_success);
            Intent intent2 = new Intent(this, LorvozaMainFrame.class);
            startActivity(intent2);
            this.launchedNext = true;
            finish();
        } else if (this.step == stepRegTips) {
            RecordFile recordFile = recData[0];
            // Rewinds the record before reading its content field for dialog 2.
            recordFile.seek(0);
            this.dialogContentText = recordFile.getValueByName("content");
            showDialog(2);
        } else if (this.step == stepConfig) {
            // Any error record shows the wrong-config error, although the good records have
            // already been saved.
            if (saveConfigFiles(this.responseData)) {
                showResourceToast(R.string.login_success);
                Intent intent4 = new Intent(this, LorvozaMainFrame.class);
                intent4.putExtra("extras", "test");
                startActivity(intent4);
                this.launchedNext = true;
                finish();
                return;
            }
            this.errorMessage = getResources().getString(R.string.wrong_config);
            showDialog(ERROR_DIALOG_ID);
        }
    }

    /**
     * Before logging in, offers dialog 0 when the package at apkFilePath belongs to this app, has
     * a higher versionCode and the offer was not skipped. Otherwise it loads the saved credentials
     * and starts the login step.
     */
    @Override
    public final void autoRequest() {
        if (new File(this.apkFilePath).exists() && !this.updateSkipped) {
            try {
                PackageManager packageManager = getPackageManager();
                String name = getPackageName();
                PackageInfo packageInfo = packageManager.getPackageInfo(name, 0);
                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(this.apkFilePath, 4096);
                if (packageArchiveInfo != null && name.equals(packageArchiveInfo.packageName)
                        && packageArchiveInfo.versionCode > packageInfo.versionCode) {
                    showDialog(0);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e2) {
            }
        }
        this.autoLoad = true;
        this.step = stepLogin;
        try {
            LorvozaApplication.getInstance().getSettings();
            this.loginId = Settings.getValue(18);
            LorvozaApplication.getInstance().getSettings();
            this.loginPwd = Settings.getValue(19);
        } catch (Exception e3) {
        }
        if (this.loginId == null || this.loginId.equals("") || this.loginPwd == null || this.loginPwd.equals("")) {
            this.hasSavedLogin = false;
        } else {
            this.hasSavedLogin = true;
        }
        if (Settings.getValue(3).compareTo("0") == 0) {
            showResourceToast(R.string.first_logon_promot);
        }
        super.autoRequest();
    }

    @Override
    public final void requestData() {
        LorvozaApplication.getInstance().getConnection().enqueue(this, this);
    }

    @Override
    protected final void setButtonTexts() {
        super.setButtonTexts();
        this.leftButton.setText("确定");
        this.rightButton.setText("返回");
    }

    /**
     * Finishes the screen and resets the application state.
     */
    @Override
    protected final void exit() {
        finish();
        LorvozaApplication.getInstance().reset();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Clears the static skipNext flag before any request starts.
        ResponseGuard.skipNext = false;
        super.initActivity(bundle);
        this.appIcon.setImageResource(R.drawable.logo_txt);
        this.titleText.setVisibility(View.GONE);
        this.appIcon.setVisibility(View.GONE);
        this.apkFilePath = Environment.getExternalStorageDirectory() + "/gsAndroidRead.apk";
        // Automatic loading starts off; autoRequest switches it on.
        this.autoLoad = false;
        this.leftButton.setVisibility(View.GONE);
        this.rightButton.setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Display metrics and density are stored app-wide for other screens.
        LorvozaApplication.getInstance().setDisplayMetrics(displayMetrics);
        LorvozaApplication.getInstance().scale = displayMetrics.density;
        // Any previous session is cleared before logging in.
        LorvozaApplication.getInstance().setSession(null);
        LorvozaApplication.getInstance().getSettings();
        this.currentVersion = Settings.getValue(12);
        // Watches connectivity changes while the activity lives; onDestroy unregisters the
        // receiver.
        this.networkReceiver = new NetworkReceiver(this);
        registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Dialog 0 offers the update, showing setting 32 or a default question. Dialog 1 offers
     * network settings or exit. Dialog 2 shows the text from the tips step full-screen with an
     * exit button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                LorvozaApplication.getInstance().getSettings();
                String value = Settings.getValue(32);
                if (value.equals("")) {
                    value = "是否升级金太阳？";
                }
                return new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(value).setNegativeButton(R.string.btn_Cancel, new RetryDialogListener(this)).setPositiveButton(R.string.btn_Confirm, new InstallApkListener(this)).create();
            case 1:
                return new AlertDialog.Builder(this).setTitle("没有网络连接").setMessage("没检测到可用网络连接，是否转到网络设置界面？").setNegativeButton(R.string.btn_Cancel, new ExitDialogListener(this)).setPositiveButton(R.string.btn_Confirm, new WirelessSettingsListener(this)).create();
            case 2:
                Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
                View view = LayoutInflater.from(this).inflate(R.layout.dialogwithcheckbox, null);
                TextView textView = (TextView) view.findViewById(R.id.TextView01);
                Button button = (Button) view.findViewById(R.id.Button02);
                button.setText("退出");
                textView.setText(this.dialogContentText);
                textView.setOnClickListener(new LogonClickListener(this, dialog));
                button.setOnClickListener(new DismissFinishListener(this, dialog));
                // Not cancelable, so the back key cannot dismiss it.
                dialog.setCancelable(false);
                dialog.setTitle("温馨提醒");
                dialog.setContentView(view);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Errors while unregistering are ignored so that super.onDestroy still runs. The application
     * is reset unless another screen was launched.
     */
    @Override
    protected void onDestroy() {
        try {
            if (this.networkReceiver != null) {
                unregisterReceiver(this.networkReceiver);
                this.networkReceiver = null;
            }
        } catch (Exception e2) {
        }
        super.onDestroy();
        if (!this.launchedNext) {
            LorvozaApplication.getInstance().reset();
        }
    }
}
