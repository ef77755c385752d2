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
    private Context Context;
    private Connection Connection;
    private RequestTask RequestTask;
    private ResponseReader ResponseReader;
    private int linkId;

    private CachedResponse CachedResponse;

    private boolean waiting;
    private final Object stateLock;

    public static ConnectionThread[] CONN_POOLS = new ConnectionThread[5];
    public static synchronized void stopAll() {
        int i;
        for (i = 0; i < 5; i++) if (CONN_POOLS[i] != null) {
            synchronized(CONN_POOLS[i].Connection.stateLock) {
                CONN_POOLS[i].Connection.abort();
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
        synchronized (ID_LOCK) {
            ID = 0;
        }
    }

    private final static Object ID_LOCK = new Object();
    private static int ID = 0;
    private final static Object POOL_LOCK = new Object();
    private static boolean POOL_LOCK_HELD = false;
    private static int POOL_OWNER = -1;
    private int myid;
    private int state;
    private int requestId;
    private int myRetryCount;
    private int connFails;  //连接失败的次数
    private boolean isPoolPause;
    private boolean isPoolPauseManagerFlag;
    private int sFails;     //接收失败的次数，达到一定的次数后执行线路的替换
    private int set133;     //连接超时的次数，达到一定的次数后执行线路的替换

    public ConnectionThread(Context context, RequestTask session, int id)
    {
        this.stateLock = new Object();

        this.Context = context;
        this.Connection = new Connection(context);
        this.RequestTask = session;
        this.ResponseReader = new ResponseReader();
        this.CachedResponse = new CachedResponse();
        //默认新建为初始化状态
        this.state = 2;
        this.linkId = 0;

        this.myid = id;
        this.connFails = 0;
        this.myRetryCount = 0;
        this.set133 = 0;
        this.sFails = 0;
        this.requestId = 0;
        this.waiting = false;
        this.isPoolPause = false;
        this.isPoolPauseManagerFlag = false;
    }

    private void setState(int s)
    {
        synchronized (this.stateLock)
        {
            if (state != -1) this.state = s;
        }
    }

    private void postError(String message, int tag)
    {
        LorvozaApplication.getInstance().getConnection().setErrorMessage(message);

        try
        {
            RequestTask.getCallback().onData(ByteUtils.stringToBytes(message), true, tag);
        }
        catch (Exception e) { }
    }

    private void reset()
    {
        synchronized (Connection.stateLock) {
            Connection.abort();
            RequestTask.clear();
            this.isPoolPause = false;
            this.isPoolPauseManagerFlag = false;
        }
        this.myRetryCount = 0;
        setState(1);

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

    public void setSession(RequestTask session)
    {
        this.RequestTask = session;
        this.myRetryCount = 0;
    }
    public RequestTask getSession() {
        return this.RequestTask;
    }

    public void switchSession(RequestTask session)
    {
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

        synchronized (Connection.stateLock)
        {
            this.RequestTask = session;
            this.myRetryCount = 0;
            Connection.resetToIdle();
        }

        synchronized (this.stateLock)
        {
            if (state != -1) this.state = 1;
            try { stateLock.notifyAll(); } catch (Exception e) { }
        }
    }

    public CachedResponse getCache()
    {
        return CachedResponse;
    }

    public Connection getChannel()
    {
        return this.Connection;
    }

    //池线程是否暂停
    public boolean isPoolPause()
    {
        return this.isPoolPause;
    }

    @Override
    public void run()
    {
        Looper.prepare();

        while (true)
        {
            synchronized (this.stateLock)
            {
                if (state == 2) state = 0;

                else if (state == 1) {

                    this.waiting = true;
                    try { this.stateLock.wait(); } catch (Exception e) { }

                    if (state == -1) return;
                    state = 0;
                }

                else if (state == 0) {
                    this.waiting = true;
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
            if (state != 0) continue;

            byte[] sendbuf;

            /* 检测设备网络连接类型 */
            int nconf = NetworkUtil.getConnectionType(this.Context);

            if (nconf == -1) //(判断是否连接网络)
            {
                postError("网络不可用，请检查网络设置", this.RequestTask.getTag());
                reset();
                continue;
            }
            else
            {
                ServerSelector.getInstance().selectGroup(nconf, NetworkUtil.getCarrierType(Context));
                linkId = ServerSelector.getInstance().getCurrent();
            }

            int connTime = 0;
            long startTime = 0;

            // 首次连接失败时重试一次
            do
            {
                if (state == -1) return;

                startTime = System.currentTimeMillis();
                if (!Connection.connect(ServerSelector.getInstance().getCurrentAddress(), nconf, ServerSelector.getInstance().getTimeout(connFails)))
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
                    postError("网络连接失败（WAP连接超时）", this.RequestTask.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET连接超时）", this.RequestTask.getTag());
                else
                    postError("网络连接失败（WIFI连接超时）", this.RequestTask.getTag());
                reset();

                if (set133 > 2 || ServerSelector.getInstance().isInPrimaryRange(this.linkId))
                {
                    ServerSelector.getInstance().skipCurrent(this.linkId);
                    set133 = 0;
                }
                else
                {
                    set133++;
                }

                sFails = this.connFails = 0;
                continue;
            }
            else
            {
                this.connFails = 0;
                if (connTime >= 100) ServerSelector.getInstance().setLatency(this.linkId, connTime);
            }

            synchronized (this.Connection.stateLock)
            {
                if (this.Connection.getState() == 6) {
                    reset();
                    continue;
                }
            }

            this.Connection.beginRequest();

            // 其他线程正在登录时等待登录完成
            synchronized (POOL_LOCK)
            {
                if (POOL_LOCK_HELD && POOL_OWNER != myid)
                {
                    synchronized (this.Connection.stateLock)
                    {
                        this.isPoolPause = true;
                        this.isPoolPauseManagerFlag = false;
                    }
                    try { POOL_LOCK.wait(); } catch (Exception e) { }
                    if (state == -1) return;

                    if (!POOL_LOCK_HELD && POOL_OWNER != myid) {
                        synchronized (this.Connection.stateLock) {
                            this.isPoolPause = false;
                            this.isPoolPauseManagerFlag = false;
                        }
                    }
                }
                else if (!POOL_LOCK_HELD && POOL_OWNER != myid) {
                    synchronized (this.Connection.stateLock) {
                        this.isPoolPause = false;
                        this.isPoolPauseManagerFlag = false;
                    }
                }
            }

            if (POOL_OWNER == myid)
            {
                StringBuffer request;
                request = new StringBuffer();
                request.append("tc_service=300&tc_isunicode=1&TC_ENCRYPT=0&");
                request.append(LorvozaApplication.getInstance().getKeyParams());

                String uauserid = LorvozaApplication.getInstance().getSettings().getValue(18);
                String uapassword = LorvozaApplication.getInstance().getSettings().getValue(19);
                if (uauserid.equals("") || uapassword.equals(""))
                {
                    request.append("&loginType=0");
                }
                else
                {
                    request.append("&loginType=1");
                }

                String pvkey = String.valueOf(uauserid) + uapassword;
                request.append("&loginID=");
                request.append(uauserid);
                request.append("&loginPwd=");
                request.append(ByteUtils.hashString(pvkey));
                request.append("&hwID=" + LorvozaApplication.getInstance().getHardwareId());
                request.append("&sysVer=");
                request.append(LorvozaApplication.getInstance().getSettings().getValue(12));
                sendbuf = request.toString().getBytes();
            }
            else
            {
                if (this.RequestTask.getUrl() == null || this.RequestTask.getCallback() == null)
                {
                    reset();
                    continue;
                }

                if (this.myRetryCount == 0)
                {
                    synchronized (ID_LOCK)
                    {
                        ID++;
                        this.requestId = ID;
                    }
                } //表示新请求发起去掉上次错误重发

                sendbuf = RequestBuilder.buildRequest(this.RequestTask.getUrl(), this.RequestTask.getTimeout(), this.requestId, this.RequestTask.getType(), this.Context).getBytes();
            }

            if (!Connection.send(sendbuf))
            {
                if (Connection.getState() == 6) {
                    reset();
                    continue;
                }

                if (nconf == 0)
                    postError("网络连接失败（WAP发送失败）", this.RequestTask.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET发送失败）", this.RequestTask.getTag());
                else
                    postError("网络连接失败（WIFI发送失败）", this.RequestTask.getTag());
                reset();
                continue;
            }

            synchronized (this.Connection.stateLock)
            {
                if (this.Connection.getState() != 2)
                {
                    reset();
                    continue;
                }
            }

            this.Connection.markSending();
            // 根据重发次数设置接收超时
            this.Connection.setTimeout(ServerSelector.getInstance().getTimeoutByType(myRetryCount, RequestTask.isDone()));

            int sendLen = sendbuf.length;

            startTime = System.currentTimeMillis();
            if ((sendbuf = Connection.receive(this.ResponseReader)) == null)
            {
                if (Connection.getState() == 6)
                {
                    reset();
                    continue;
                }

                if (this.sFails > 2 || ServerSelector.getInstance().isInPrimaryRange(this.linkId))
                {
                    ServerSelector.getInstance().skipCurrent(this.linkId);
                    this.sFails = 0;
                }
                else
                {
                    this.sFails++;
                }

                //允许Network自动重发一次，之后终止
                if (RequestTask.isDone() && myRetryCount <= 0)
                {
                    //重置连接
                    this.Connection.reset();
                    setState(2);
                    myRetryCount++;
                    continue;
                }

                if (nconf == 0)
                    postError("网络连接失败（WAP接收失败）", this.RequestTask.getTag());
                else if (nconf == 1)
                    postError("网络连接失败（NET接收失败）", this.RequestTask.getTag());
                else
                    postError("网络连接失败（WIFI接收失败）", this.RequestTask.getTag());

                reset();
                continue;
            }

            int receiveTime = (int) (System.currentTimeMillis() - startTime);
            this.myRetryCount = 0;

            int recvLen = sendbuf.length;
            if (receiveTime >= 100) ServerSelector.getInstance().setBackupLatency(this.linkId, receiveTime);
            int dataSize = sendLen + recvLen;
            LorvozaApplication.getInstance().incrementCounter(dataSize);

            synchronized (this.Connection.stateLock)
            {
                if (this.Connection.getState() != 3) {
                    reset();
                    continue;
                }
            }

            byte errorCode = this.ResponseReader.getErrorCode();
            // 需要重新建立会话：第一个线程负责登录，其余线程等待
            if (errorCode == 100) {
                synchronized (POOL_LOCK)
                {
                    if (POOL_LOCK_HELD != false)
                    {
                        synchronized (this.Connection.stateLock)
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

                        synchronized (this.Connection.stateLock)
                        {
                            this.isPoolPause = true;
                            this.isPoolPauseManagerFlag = false;
                        }
                    }
                }
            }

            this.Connection.markReceiving();

            if (this.isPoolPause && !this.isPoolPauseManagerFlag)
            {
                if (POOL_OWNER == this.myid) this.isPoolPauseManagerFlag = true;

                // 如果不是GPRS环境则当前Pool一定保持连接
                if (nconf == 0)
                {
                    this.Connection.reset();
                }
                else
                {
                    if (!this.Connection.release())
                    {
                        this.Connection.reset();
                    }
                }
                setState(2); //发送请求
                continue;
            }

            // 错误数据抛弃当前request进入状态1，重新新建请求
            if (errorCode == -1)
            {
                postError("数据非法，请稍后重试", this.RequestTask.getTag());
                reset();
                continue;
            }

            // 正常情况
            byte[] data;
            try
            {
                int encrypt = this.ResponseReader.getEncryptFlag(), compress = this.ResponseReader.getCompressFlag();
                if (LorvozaApplication.getInstance().getCipher() != null && encrypt != 0) data = LorvozaApplication.getInstance().getCipher().process(sendbuf, false);
                else data = sendbuf;
                if (data == null) throw new Exception("数据解码错误。");
                if (LorvozaApplication.getInstance().getCipher() != null && compress != 0) data = Decompressor.decompress(data);
                if (data == null) throw new Exception("数据解压缩错误。");
                if (data == null) postError("数据编码错误!", this.RequestTask.getTag());
                else if (errorCode > 0)
                {
                    postError(ByteUtils.bytesToStringUtf16(data, 0, data.length), this.RequestTask.getTag());
                    data = null;
                }
            }
            catch (Exception e)
            {
                postError(e.getMessage(), this.RequestTask.getTag());
                data = null;
            }

            if (data == null)
            {
                reset();
                continue;
            }

            if (POOL_OWNER == myid)
            {
                RecordFile file = new RecordFile(data);
                if (file.isError() || file.isAtEnd())
                {
                    reset();
                    continue;
                }

                LorvozaApplication.getInstance().setSession(file.getValueByName("session"));
                //存session到表
                LorvozaApplication.getInstance().getSettings().setValue(40, file.getValueByName("session"));

                synchronized (POOL_LOCK)
                {
                    POOL_LOCK_HELD = false;
                    POOL_OWNER = -1;
                    POOL_LOCK.notifyAll();
                }

                synchronized (this.Connection.stateLock)
                {
                    this.isPoolPause = false;
                    this.isPoolPauseManagerFlag = false;
                }

                if (nconf == 0)
                {
                    this.Connection.reset();
                }
                else
                {
                    if (!this.Connection.release())
                    {
                        this.Connection.reset();
                    }
                }

                setState(2);
                continue;
            }

            synchronized (this.Connection.stateLock)
            {
                if (this.RequestTask.isReusable())
                {
                    this.CachedResponse.store(this.RequestTask.getUrl(), data);
                }
            }

            try
            {
                if (this.RequestTask.getCallback() != null) {
                    this.RequestTask.getCallback().onData(data, false, this.RequestTask.getTag());
                }
            }
            catch (Exception e) {
                postError("页面处理失败，请稍后重试", this.RequestTask.getTag());
            }

            synchronized (this.Connection.stateLock)
            {
                this.RequestTask.clear();
            }

            if (nconf == 0)
            {
                this.Connection.abort();
                setState(1);
            }
            else
            {
                if (!this.Connection.markReceived())
                {
                    this.Connection.abort();
                    setState(1);
                }
                else
                    setState(0);
            }
        }
    }
}
