/*
 * Process-wide holder for the settings store, data store, cipher helper, device id and the single
 * NetworkRequester that activities share. onCreate publishes the instance and builds the stores,
 * and activities call initConnection before getConnection. It also caches the fund, shareholder
 * and task records and four parallel lists of pending requests. reset drops the connection and all
 * cached session data but leaves the persisted settings alone, and it sets ResponseGuard.skipNext
 * so the next reply delivered to BasicActivity is discarded.
 */
package com.lorvoza.androidblind;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorvoza.androidblind.helper.Settings;
import com.lorvoza.androidblind.helper.SysDataStore;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.utils.ResponseGuard;
import com.elbenix.Base64;
import com.client.base.common.CipherHelper;
import com.a.d.network.NetworkRequester;
import com.a.d.network.RequestQueue;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.tree.NodeTree;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Android应用程序类。
 */
public class LorvozaApplication extends Application {
    
    /**
     * 锁定多线程生成随机密钥的对象。
     */
    private static final Object randomLock = new Object();
    
    /**
     * 当前应用程序的实例。
     */
    private static LorvozaApplication instance = null;
    
    public float scale = 1.0F;
    
    /**
     * 屏幕显示相关的度量数据。
     */
    private DisplayMetrics metrics = null;
    
    public String accountName;
    public String accountNo = "";
    
    public String refreshFlag = "";

    public String token;
    
    private Settings     settings;
    private SysDataStore dataStore;
    
    private NetworkRequester connection;
    
    /**
     * Set by callers after login; hasPendingTasks counts a fund account as present only when it
     * has at least one row.
     */
    private RecordFile fundAccount  = null;
    private RecordFile shareholderAccounts = null;
    private RecordFile tertiaryTask = null;
    
    private String randomKey;
    public  byte[] keyBytes;
    
    private CipherHelper cipher;
    private String deviceId;

    public NodeTree newsColumns;
    public Hashtable cache;
    
    /**
     * The four pending lists are parallel: addPendingRequest appends to all of them at once and
     * every clear empties all four, so one index refers to the same request in each.
     */
    private List pendingRequests = new ArrayList();
    private List pendingParams = new ArrayList();
    public List pendingTitles = new ArrayList();
    private List pendingMessages = new ArrayList();
    
    private final Object counterLock = new Object();
    
    private String session;
    private String keyParams;
    
    /**
     * 获得当前应用程序的实例。
     * 
     * @return 当前应用程序的实例。
     */
    public static LorvozaApplication getInstance() {
        // Before onCreate has run, each call returns a new unregistered object whose settings and
        // connection are null.
        return instance != null ? instance
                : new LorvozaApplication();
    }
    
    public static String getAppName() {
        return "android_blind";
    }
    
    /**
     * 计数器累计。
     * 
     * @param steps 累计的步数。
     */
    public final void incrementCounter(int steps) {
        // Reads setting 21 as an int, adds steps and writes it back under counterLock, so two
        // concurrent calls cannot lose an increment; for example, "7" plus 3 stores "10". A
        // missing or non-numeric value throws inside the try and leaves the setting unchanged.
        synchronized (counterLock) {
            try {
                int current = Integer.parseInt(settings
                        .getValue(21));
                current += steps;
                settings.setValue(21, String.valueOf(current));
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 重置当前应用程序数据，但是持久化的数据不会被删除。
     */
    public final void reset() {
        // Shuts the request queue down only if a connection was made; nulling it lets the next
        // initConnection build a fresh one.
        ResponseGuard.skipNext = true;
        WatchList.reset();
        
        if (connection != null) {
            RequestQueue.shutdown();
        }
        
        // reset connection
        connection = null;
        fundAccount = null;
        shareholderAccounts = null;
        tertiaryTask = null;
        pendingRequests.clear();
        pendingParams.clear();
        pendingTitles.clear();
        pendingMessages.clear();
    }
    
    public final void initConnection(Context context) {
        // Only the first call creates the connection; later contexts are ignored until reset
        // clears it.
        if (connection == null) {
            connection = new NetworkRequester(context);
        }
    }
    
    public final Settings getSettings() {
        return settings;
    }
    
    public final SysDataStore getDataStore() {
        return dataStore;
    }
    
    public final NetworkRequester getConnection() {
        return connection;
    }
    
    public final int getThemeIndex() {
        String val = getSettings().getValue(43);
        
        // A missing setting 43 gives theme 0; a non-numeric value throws NumberFormatException to
        // the caller.
        return (val != null) ? Integer.parseInt(val) : 0;
    }
    
    public final void setDisplayMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }
    
    public final String getRandomKey() {
        // Built once, under the lock so concurrent callers share one key: 16 SecureRandom ints
        // each become one Base64 character byte, and the buffer is turned into a string by
        // ByteUtils.bytesToNulString.
        synchronized (randomLock) {
            if (randomKey == null) {
                byte[] buf = new byte[16];
                Random rand = new SecureRandom();
                for (int i = 0; i < 16; i++) {
                    buf[i] = Base64.encodeChar(rand.nextInt());
                }
                randomKey = ByteUtils.bytesToNulString(buf);
            }
        }
        
        return randomKey;
    }
    
    public final CipherHelper getCipher() {
        if (cipher == null) {
            cipher = new CipherHelper();
        }
        return cipher;
    }
    
    public final String getHardwareId() {
        return deviceId;
    }

    public final String getSession() {
        // Read from setting 40 on first use and cached; setSession replaces only this cached copy.
        if (session == null) {
            session = getInstance().getSettings().getValue(40);
        }
        
        return session;
    }
    
    public final String getKeyParams() {
        // Cached from setting 42 on first use in the same way; setKeyParams changes only the
        // cached value.
        if (keyParams == null) {
            keyParams = getSettings().getValue(42);
        }
        
        return keyParams;
    }
    
    public final void setSession(String val) {
        session = val;
    }
    
    public final void setKeyParams(String val) {
        keyParams = val;
    }
    
    public final DisplayMetrics getDisplayMetrics(Context context) {
        // Measured once from the first caller's default display and reused afterwards, unless
        // setDisplayMetrics replaces it.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            WindowManager wndMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wndMgr.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }
    
    public final void setFundAccount(RecordFile result) {
        fundAccount = result;
    }
    
    public final RecordFile getFundAccount() {
        return fundAccount;
    }
    
    public final void setShareholderAccounts(RecordFile result) {
        shareholderAccounts = result;
    }
    
    public final RecordFile getShareholderAccounts() {
        return shareholderAccounts;
    }
    
    public final void clearTertiaryTask() {
        tertiaryTask = null;
    }
    
    /**
     * Forgets the trade login kept by addPendingRequest; the network is left alone.
     */
    public final void resetTradeSession() {
        tertiaryTask = null;
        pendingRequests.clear();
        pendingParams.clear();
        pendingTitles.clear();
        pendingMessages.clear();
    }
    
    public final void addPendingRequest(RecordFile pending,
            RecordFile params, String title, String errMsg) {
        
        // A request whose "fundid" matches one already stored is dropped, leaving all four lists
        // untouched; with empty lists the loop is skipped and the request is added.
        for (int i = 0; i < pendingRequests.size(); i++) {
            RecordFile task = (RecordFile)pendingRequests.get(i);
            if (pending.isAtEnd()) {
                params.rewind();
            }
            String id = pending.getStringValueByName("fundid");
            if (id.equals(task.getStringValueByName("fundid"))) {
                return;
            }
        }
        
        pendingRequests.add(pending);
        pendingParams.add(params);
        pendingTitles.add(title);
        pendingMessages.add(errMsg);
    }
    
    /**
     * 应用程序初始化例程。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Published first, so getInstance returns this object from here on instead of a throwaway
        // one.
        instance = this;
        
        if (settings == null) {
            settings = new Settings(this);
        }
        
        if (dataStore == null) {
            dataStore = new SysDataStore(this);
        }
        
        if (cipher == null) {
            cipher = new CipherHelper();
        }
        
        if (deviceId == null) {
            // The device id is fetched once from TelephonyManager and then served by
            // getHardwareId.
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }

        if (cache == null) {
            cache = new Hashtable();
        }
    }
    
    public final boolean hasPendingTasks() {
        // This is true only when fundAccount exists and has at least one row.
        return ((fundAccount != null) && fundAccount.getRowCount() > 0);
    }
}
