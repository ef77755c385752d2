/*
 * Runs one pooled network worker as a loop-driven state machine whose state field is guarded by
 * stateLock: 2 starts a pass at once, 1 waits until notified, 0 keeps the connection open and
 * waits up to 60 seconds for new work, and -1 ends the thread. Each pass picks a server through
 * ServerSelector, connects with one retry, sends a request built by RequestBuilder, reads the
 * reply through ResponseReader, decodes it and hands it to the task's callback, posting an error
 * through postError when any step fails. The static POOL_LOCK, POOL_LOCK_HELD and POOL_OWNER let
 * one thread log in when the server demands a new session while the others pause. switchTask hands
 * a waiting thread new work, and stopAll ends every pooled thread.
 */
package com.a.d.network;

import android.content.Context;
import android.os.Looper;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.elnolio.Decompressor;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.server.ServerSelector;

public final class ConnectionThread implements Runnable
{
    private Context context;
    private Connection connection;
    private RequestTask task;
    private ResponseReader reader;
    /**
     * Index of the server in use for this pass, taken from ServerSelector; latency reports and
     * server skips are recorded against it.
     */
    private int linkId;

    private CachedResponse cache;

    /**
     * Set just before the run loop waits on stateLock and cleared once it leaves the wait block;
     * switchTask polls it to know the thread has reached a wait point.
     */
    private boolean waiting;
    private final Object stateLock;

    /**
     * Five slots shared by stopAll; the loop in stopAll visits exactly these five indices.
     */
    public static ConnectionThread[] CONN_POOLS = new ConnectionThread[5];
    public static synchronized void stopAll() {
        int i;
        // For each live slot, the connection is aborted, the state is forced to -1 and waiters are
        // woken. Pool ownership is then released so that a thread blocked in POOL_LOCK.wait wakes,
        // sees -1 and returns.
        for (i = 0; i < 5; i++) if (CONN_POOLS[i] != null) {
            synchronized(CONN_POOLS[i].connection.stateLock) {
                CONN_POOLS[i].connection.abort();
            }
            synchronized(CONN_POOLS[i].stateLock) {
                CONN_POOLS[i].state = -1;
                try { CONN_POOLS[i].stateLock.notifyAll(); } catch (Exception e) {}
            }
            synchronized (POOL_LOCK) {
                POOL_LOCK_HELD = false;
                POOL_OWNER = -1;
                CONN_POOLS[i].myid = -1;
                POOL_LOCK.notifyAll();
            }
            CONN_POOLS[i] = null;
        }
        // Resetting the shared counter means request ids restart from 1 after a stop.
        synchronized (ID_LOCK) {
            ID = 0;
        }
    }

    private final static Object ID_LOCK = new Object();
    private static int ID = 0;
    private final static Object POOL_LOCK = new Object();
    private static boolean POOL_LOCK_HELD = false;
    /**
     * myid of the thread doing the session login, or -1 when none; a thread compares it with its
     * own myid to decide whether to send the login request.
     */
    private static int POOL_OWNER = -1;
    private int myid;
    private int state;
    private int requestId;
    /**
     * Count of automatic resends for the current request. It is 0 for a fresh request, which is
     * when a new requestId is drawn.
     */
    private int myRetryCount;
    private int connFails;  //连接失败的次数
    private boolean isPoolPause;
    private boolean isPoolPauseManagerFlag;
    private int receiveFails;     //接收失败的次数，达到一定的次数后执行线路的替换
    /**
     * connFails, receiveFails and connectTimeouts are per-thread counters and are not shared with
     * the other pooled threads.
     */
    private int connectTimeouts;     //连接超时的次数，达到一定的次数后执行线路的替换

    public ConnectionThread(Context context, RequestTask task, int id)
    {
        this.stateLock = new Object();

        this.context = context;
        this.connection = new Connection(context);
        this.task = task;
        this.reader = new ResponseReader();
        this.cache = new CachedResponse();
        //默认新建为初始化状态
        this.state = 2;
        this.linkId = 0;

        this.myid = id;
        this.connFails = 0;
        this.myRetryCount = 0;
        this.connectTimeouts = 0;
        this.receiveFails = 0;
        this.requestId = 0;
        this.waiting = false;
        this.isPoolPause = false;
        this.isPoolPauseManagerFlag = false;
    }

    private void setState(int s)
    {
        synchronized (this.stateLock)
        {
            // A stopped thread (-1) is never revived, so a late setState from the loop cannot undo
            // stopAll.
            if (state != -1) this.state = s;
        }
    }

    private void postError(String message, int tag)
    {
        // Records the message on the application's connection, then delivers it to the callback as
        // bytes with the error flag true. Any exception from the callback, including a missing
        // one, is swallowed so the loop keeps running.
        LorvozaApplication.getInstance().getConnection().setErrorMessage(message);

        try
        {
            task.getCallback().onData(ByteUtils.stringToBytes(message), true, tag);
        }
        catch (Exception e) { }
    }

    private void reset()
    {
        // The connection, task and pause flags are cleared together under the connection's lock,
        // the same lock other threads take before touching them.
        synchronized (connection.stateLock) {
            connection.abort();
            task.clear();
            this.isPoolPause = false;
            this.isPoolPauseManagerFlag = false;
        }
        this.myRetryCount = 0;
        setState(1);

        // If this thread was the login owner, ownership is released and waiters are woken. Without
        // this, a failed login would leave the other threads blocked in POOL_LOCK.wait.
        synchronized (POOL_LOCK)
        {
            if (POOL_OWNER == myid)
            {
                POOL_LOCK_HELD = false;
                POOL_OWNER = -1;
                POOL_LOCK.notifyAll();
            }
        }
    }

    public void setTask(RequestTask task)
    {
        this.task = task;
        this.myRetryCount = 0;
    }
    public RequestTask getTask() {
        return this.task;
    }

    public void switchTask(RequestTask task)
    {
        // Polls every 30 ms until the run loop has entered a wait, so the task is not swapped in
        // the middle of a pass.
        while (true)
        {
            try
            {
                Thread.sleep(30);
            }
            catch (Exception e) { }

            if (this.waiting)
                break;
        }

        synchronized (connection.stateLock)
        {
            this.task = task;
            this.myRetryCount = 0;
            connection.resetToIdle();
        }

        synchronized (this.stateLock)
        {
            // Setting 1 and notifying wakes either wait in run: the idle wait turns it into 0, and
            // the keep-alive wait sees 1 and also proceeds with the new task.
            if (state != -1) this.state = 1;
            try { stateLock.notifyAll(); } catch (Exception e) { }
        }
    }

    public CachedResponse getCache()
    {
        return cache;
    }

    public Connection getConnection()
    {
        return this.connection;
    }

    //池线程是否暂停
    public boolean isPoolPause()
    {
        return this.isPoolPause;
    }

    @Override
    public void run()
    {
        // Prepares a Looper for this thread, as Android requires before Looper-based APIs are used
        // on it.
        Looper.prepare();

        while (true)
        {
            synchronized (this.stateLock)
            {
                // State 2 skips waiting, so a resend or retry scheduled with setState(2) starts on
                // the next pass.
                if (state == 2) state = 0;

                else if (state == 1) {

                    this.waiting = true;
                    try { this.stateLock.wait(); } catch (Exception e) { }

                    if (state == -1) return;
                    state = 0;
                }

                else if (state == 0) {
                    this.waiting = true;
                    // After the 60-second keep-alive wait, an unchanged 0 becomes 1 so the pass
                    // below calls reset and closes the idle connection. A 1 set by switchTask
                    // means new work arrived.
                    try { this.stateLock.wait(60000); } catch (Exception e) { }

                    if (state == -1) return;
                    if (state == 1) state = 0;
                    else state = 1;
                }

                else break;
            }

            this.waiting = false;

            if (state == 1)
            {
                reset();
                continue;
            }
            // Also catches a state changed to -1 after the wait block; the next pass then reaches
            // the break.
            if (state != 0) continue;

            byte[] sendbuf, reply;

            /* 检测设备网络连接类型 */
            int nconf = NetworkUtil.getConnectionType(this.context);

            // nconf is -1 when no network is available. The values 0, 1 and anything else select
            // the WAP, NET and WIFI variants of the error messages below.
            if (nconf == -1) //(判断是否连接网络)
            {
                postError("网络不可用，请检查网络设置", this.task.getTag());
                reset();
                continue;
            }
            else
            {
                ServerSelector.getInstance().selectGroup(nconf, NetworkUtil.getCarrierType(context));
                linkId = ServerSelector.getInstance().getCurrent();
            }

            int connTime = 0;
            long startTime = 0;

            // 首次连接失败时重试一次
            do
            {
                if (state == -1) return;

                startTime = System.currentTimeMillis();
                // The timeout depends on connFails, so the retry may use a different timeout.
                // Starting from 0, the first failure makes connFails 1 and retries; a second
                // failure makes it 2 and stops.
                if (!connection.connect(ServerSelector.getInstance().getCurrentAddress(), nconf, ServerSelector.getInstance().getTimeout(connFails)))
                {
                    connFails++;
                    if (connFails > 1)
                    {
                        connTime = 0;
                        break;
                    }
                }
                else
                {
                    connTime = (int) (System.currentTimeMillis() - startTime);
                    break;
                }

            } while (true);

            if (connFails > 1)
            {
                if (nconf == 0)
                    postError("网络连接失败（WAP连接超时）", this.task.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET连接超时）", this.task.getTag());
                else
                    postError("网络连接失败（WIFI连接超时）", this.task.getTag());
                reset();

                // A server in the primary range is skipped on its first failed round. Otherwise
                // connectTimeouts counts 1, 2, 3, and the fourth failure on this thread (count 3,
                // above 2) skips the server and clears the count.
                if (connectTimeouts > 2 || ServerSelector.getInstance().isInPrimaryRange(this.linkId))
                {
                    ServerSelector.getInstance().skipCurrent(this.linkId);
                    connectTimeouts = 0;
                }
                else
                {
                    connectTimeouts++;
                }

                receiveFails = this.connFails = 0;
                continue;
            }
            else
            {
                this.connFails = 0;
                // Only connects of 100 ms or longer are reported as latency.
                if (connTime >= 100) ServerSelector.getInstance().setLatency(this.linkId, connTime);
            }

            synchronized (this.connection.stateLock)
            {
                // Another thread may have put the connection into the error state under its lock,
                // for example through stopAll; the pass then ends quietly.
                if (this.connection.getState() == Connection.STATE_ERROR) {
                    reset();
                    continue;
                }
            }

            this.connection.beginRequest();

            // 其他线程正在登录时等待登录完成
            synchronized (POOL_LOCK)
            {
                // While another thread is logging in, this one marks itself paused and waits. If
                // it wakes with the lock free, it clears the pause so its own request goes ahead.
                if (POOL_LOCK_HELD && POOL_OWNER != myid)
                {
                    synchronized (this.connection.stateLock)
                    {
                        this.isPoolPause = true;
                        this.isPoolPauseManagerFlag = false;
                    }
                    try { POOL_LOCK.wait(); } catch (Exception e) { }
                    if (state == -1) return;

                    if (!POOL_LOCK_HELD && POOL_OWNER != myid) {
                        synchronized (this.connection.stateLock) {
                            this.isPoolPause = false;
                            this.isPoolPauseManagerFlag = false;
                        }
                    }
                }
                else if (!POOL_LOCK_HELD && POOL_OWNER != myid) {
                    synchronized (this.connection.stateLock) {
                        this.isPoolPause = false;
                        this.isPoolPauseManagerFlag = false;
                    }
                }
            }

            // The login owner sends the login request (service 300) instead of its task's request.
            if (POOL_OWNER == myid)
            {
                StringBuffer request;
                request = new StringBuffer();
                request.append("tc_service=300&tc_isunicode=1&TC_ENCRYPT=0&");
                request.append(LorvozaApplication.getInstance().getKeyParams());

                String loginId = LorvozaApplication.getInstance().getSettings().getValue(18);
                String loginPassword = LorvozaApplication.getInstance().getSettings().getValue(19);
                // loginType is 0 when either stored value is empty and 1 otherwise. The password
                // is sent only as a hash of loginId followed by loginPassword.
                if (loginId.equals("") || loginPassword.equals(""))
                {
                    request.append("&loginType=0");
                }
                else
                {
                    request.append("&loginType=1");
                }

                request.append("&loginID=");
                request.append(loginId);
                request.append("&loginPwd=");
                request.append(ByteUtils.hashString(loginId + loginPassword));
                request.append("&hwID=" + LorvozaApplication.getInstance().getHardwareId());
                request.append("&sysVer=");
                request.append(LorvozaApplication.getInstance().getSettings().getValue(12));
                sendbuf = request.toString().getBytes();
            }
            else
            {
                if (this.task.getUrl() == null || this.task.getCallback() == null)
                {
                    reset();
                    continue;
                }

                // A new id is drawn from the shared counter only for a fresh request, so the
                // automatic resend reuses the same tc_packageid.
                if (this.myRetryCount == 0)
                {
                    synchronized (ID_LOCK)
                    {
                        ID++;
                        this.requestId = ID;
                    }
                } //表示新请求发起去掉上次错误重发

                sendbuf = RequestBuilder.buildRequest(this.task.getUrl(), this.task.getService(), this.requestId, this.task.getType(), this.context).getBytes();
            }

            // A send failing while the connection is in the error state means it was aborted
            // elsewhere, so no error is posted.
            if (!connection.send(sendbuf))
            {
                if (connection.getState() == Connection.STATE_ERROR) {
                    reset();
                    continue;
                }

                if (nconf == 0)
                    postError("网络连接失败（WAP发送失败）", this.task.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET发送失败）", this.task.getTag());
                else
                    postError("网络连接失败（WIFI发送失败）", this.task.getTag());
                reset();
                continue;
            }

            synchronized (this.connection.stateLock)
            {
                // The state is checked under the lock because another thread may change it between
                // send and receive.
                if (this.connection.getState() != Connection.STATE_REQUESTING)
                {
                    reset();
                    continue;
                }
            }

            // The receive timeout is chosen from the resend count and task.isDone().
            this.connection.markSending();
            // 根据重发次数设置接收超时
            this.connection.setTimeout(ServerSelector.getInstance().getTimeoutByType(myRetryCount, task.isDone()));

            int sendLen = sendbuf.length;

            startTime = System.currentTimeMillis();
            if ((reply = connection.receive(this.reader)) == null)
            {
                if (connection.getState() == Connection.STATE_ERROR)
                {
                    reset();
                    continue;
                }

                // The same skip rule as for connect timeouts, counted separately in receiveFails.
                if (this.receiveFails > 2 || ServerSelector.getInstance().isInPrimaryRange(this.linkId))
                {
                    ServerSelector.getInstance().skipCurrent(this.linkId);
                    this.receiveFails = 0;
                }
                else
                {
                    this.receiveFails++;
                }

                //允许Network自动重发一次，之后终止
                if (task.isDone() && myRetryCount <= 0)
                {
                    //重置连接
                    this.connection.reset();
                    // At most one automatic resend, and only when task.isDone() is true: state 2
                    // makes the next pass reconnect and resend at once without posting an error.
                    setState(2);
                    myRetryCount++;
                    continue;
                }

                if (nconf == 0)
                    postError("网络连接失败（WAP接收失败）", this.task.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET接收失败）", this.task.getTag());
                else
                    postError("网络连接失败（WIFI接收失败）", this.task.getTag());

                reset();
                continue;
            }

            int receiveTime = (int) (System.currentTimeMillis() - startTime);
            this.myRetryCount = 0;

            int recvLen = reply.length;
            if (receiveTime >= 100) ServerSelector.getInstance().setBackupLatency(this.linkId, receiveTime);
            // Traffic counted is request plus reply length; for example, 200 bytes sent and 1500
            // received add 1700.
            int dataSize = sendLen + recvLen;
            LorvozaApplication.getInstance().incrementCounter(dataSize);

            synchronized (this.connection.stateLock)
            {
                if (this.connection.getState() != Connection.STATE_SENDING) {
                    reset();
                    continue;
                }
            }

            byte errorCode = this.reader.getErrorCode();
            // 需要重新建立会话：第一个线程负责登录，其余线程等待
            if (errorCode == 100) {
                synchronized (POOL_LOCK)
                {
                    if (POOL_LOCK_HELD != false)
                    {
                        synchronized (this.connection.stateLock)
                        {
                            this.isPoolPause = true;
                            this.isPoolPauseManagerFlag = false;
                        }
                        try { POOL_LOCK.wait(); } catch (Exception e) { }
                        if (state == -1) return;
                    }
                    else
                    {
                        POOL_LOCK_HELD = true;
                        POOL_OWNER = myid;

                        synchronized (this.connection.stateLock)
                        {
                            this.isPoolPause = true;
                            this.isPoolPauseManagerFlag = false;
                        }
                    }
                }
            }

            this.connection.markReceiving();

            // isPoolPauseManagerFlag lets the owner pass this block only once. Its first visit
            // schedules the login resend, and its login reply then falls through to decoding. A
            // paused non-owner drops its connection (reset on WAP, else release with reset as
            // fallback) and resends with state 2.
            if (this.isPoolPause && !this.isPoolPauseManagerFlag)
            {
                if (POOL_OWNER == this.myid) this.isPoolPauseManagerFlag = true;

                // 如果不是GPRS环境则当前Pool一定保持连接
                if (nconf == 0)
                {
                    this.connection.reset();
                }
                else
                {
                    if (!this.connection.release())
                    {
                        this.connection.reset();
                    }
                }
                setState(2); //发送请求
                continue;
            }

            // 错误数据抛弃当前request进入状态1，重新新建请求
            if (errorCode == -1)
            {
                // Error code -1 marks an invalid reply; it is reported and the task dropped.
                postError("数据非法，请稍后重试", this.task.getTag());
                reset();
                continue;
            }

            // 正常情况
            byte[] data;
            try
            {
                // Decrypting happens only when a cipher exists and the reply's encrypt flag is
                // set, and decompressing only when a cipher exists and the compress flag is set. A
                // null result at either step becomes an exception whose message is posted.
                int encrypt = this.reader.getEncryptFlag(), compress = this.reader.getCompressFlag();
                if (LorvozaApplication.getInstance().getCipher() != null && encrypt != 0) data = LorvozaApplication.getInstance().getCipher().process(reply, false);
                else data = reply;
                if (data == null) throw new Exception("数据解码错误。");
                if (LorvozaApplication.getInstance().getCipher() != null && compress != 0) data = Decompressor.decompress(data);
                if (data == null) throw new Exception("数据解压缩错误。");
                if (data == null) postError("数据编码错误!", this.task.getTag());
                else if (errorCode > 0)
                {
                    // A positive error code means the decoded body is a UTF-16 error message for
                    // the user, not data.
                    postError(ByteUtils.bytesToStringUtf16(data, 0, data.length), this.task.getTag());
                    data = null;
                }
            }
            catch (Exception e)
            {
                postError(e.getMessage(), this.task.getTag());
                data = null;
            }

            if (data == null)
            {
                reset();
                continue;
            }

            // For the login owner, the reply is the login result and carries the new session.
            if (POOL_OWNER == myid)
            {
                RecordFile file = new RecordFile(data);
                // An unusable reply ends the pass through reset, which also releases pool
                // ownership and wakes the waiters.
                if (file.isError() || file.isAtEnd())
                {
                    reset();
                    continue;
                }

                LorvozaApplication.getInstance().setSession(file.getValueByName("session"));
                //存session到表
                LorvozaApplication.getInstance().getSettings().setValue(40, file.getValueByName("session"));

                // Releasing ownership and notifying lets the paused threads resend with the new
                // session.
                synchronized (POOL_LOCK)
                {
                    POOL_LOCK_HELD = false;
                    POOL_OWNER = -1;
                    POOL_LOCK.notifyAll();
                }

                synchronized (this.connection.stateLock)
                {
                    this.isPoolPause = false;
                    this.isPoolPauseManagerFlag = false;
                }

                if (nconf == 0)
                {
                    this.connection.reset();
                }
                else
                {
                    if (!this.connection.release())
                    {
                        this.connection.reset();
                    }
                }

                // The owner resends its own task on the next pass, now as a non-owner using the
                // new session.
                setState(2);
                continue;
            }

            synchronized (this.connection.stateLock)
            {
                // Reusable tasks have their decoded data cached under the task URL.
                if (this.task.isReusable())
                {
                    this.cache.store(this.task.getUrl(), data);
                }
            }

            try
            {
                if (this.task.getCallback() != null) {
                    this.task.getCallback().onData(data, false, this.task.getTag());
                }
            }
            catch (Exception e) {
                postError("页面处理失败，请稍后重试", this.task.getTag());
            }

            // The task is cleared under the connection lock, as in reset.
            synchronized (this.connection.stateLock)
            {
                this.task.clear();
            }

            // WAP connections are always closed after a reply. Otherwise the connection is kept
            // when markReceived succeeds, and state 0 waits up to 60 seconds for the next task.
            if (nconf == 0)
            {
                this.connection.abort();
                setState(1);
            }
            else
            {
                if (!this.connection.markReceived())
                {
                    this.connection.abort();
                    setState(1);
                }
                else
                    setState(0);
            }
        }
    }
}
