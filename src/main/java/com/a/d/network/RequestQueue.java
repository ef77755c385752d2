/*
 * Runs one background worker that takes the head of the static pending list and either assigns it
 * to one of the five ConnectionThread slots or answers it from a slot's cached response. The head
 * stays in the list while processTask runs and is removed only after it returns true. A false
 * result means no slot could take the task, and the worker retries after one second.
 * NetworkRequester appends to pending under the same lock and notifies the worker when the list
 * was empty. shutdown ends the loop, after which the worker stops the connection threads.
 */
package com.a.d.network;

import android.content.Context;
import android.os.Looper;

import com.client.data.ByteUtils;
import com.lorvoza.androidblind.LorvozaApplication;

import java.util.ArrayList;
import java.util.List;

public final class RequestQueue implements Runnable
{
	private static RequestQueue instance = null;
	private Context context;
	private volatile boolean stopped;

	// 优先队列最大值
	public static final int MAX_PRIORITY_QUEUE_SIZE = 3;

	// 普通队列最大值
	public static final int MAX_NORMAL_QUEUE_SIZE = 5;

	/**
	 * Caps the pending list; NetworkRequester answers with a busy error once the list holds this
	 * many tasks.
	 */
	public static final int MAX_REQUEST_QUEUE_SIZE = MAX_NORMAL_QUEUE_SIZE;

	public static final int DEFAULT_SERVICE = 300;

	/**
	 * Holds RequestTask entries; NetworkRequester and this class touch it only while holding lock.
	 */
	public static List pending = new ArrayList();

	public static final Object lock = new Object();

	private RequestQueue(Context context)
	{
		this.context = context;
		stopped = false;
	}

	/**
	 * The first call creates the instance and starts its worker thread; later calls return it and
	 * ignore their context.
	 */
	public static RequestQueue getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new RequestQueue(context);
			Thread thread = new Thread(instance);
			thread.start();
		}
		return (instance);
	}

	/**
	 * Setting stopped before notifying lets the waiting worker leave its loop. Clearing the list
	 * drops every queued task, and a later getInstance builds a new queue and thread.
	 */
	public static void shutdown()
	{
		if (instance != null)
		{
			instance.stopped = true;
			synchronized (RequestQueue.lock)
			{
				RequestQueue.pending.clear();
				RequestQueue.lock.notifyAll();
			}
			instance = null;
		}
	}
	
	/**
	 * Scans slots 0 to 4 and returns whether the task was handled: answered from cache, dropped,
	 * handed to a slot, or put on a new connection thread. A false result leaves the task queued
	 * for another try.
	 */
	private boolean processTask(RequestTask task)
	{
		// 有效的缓存数据
		byte[] cachedData = null;
		// 是否已处理该请求
		boolean finished = false;
		// 候选连接号
		int connLine = -1;
		// 最终使用的连接号
		int targetLine = -1;
		// 后续操作：-4新连接，-3已安排会话，-2放弃请求，>=0切换会话(值为候选连接的状态)
		int nextAction = -1;
		// 是否等待连接接收完毕
		boolean waitForLine = false;
		int i;
		// The first empty slot ends the scan: with no candidate yet, a new connection thread is
		// started there; otherwise the earlier candidate wins. For example, slot 0 in ERROR and
		// slot 1 empty switches the task onto slot 0 rather than opening slot 1.
		for (i = 0; i < 5; i++)
		{
			if (ConnectionThread.CONN_POOLS[i] == null)
			{
				if (connLine == -1)
				{
					// 尚无候选连接，在该位置建立新连接
					finished = true;
					waitForLine = false;
					nextAction = -4;
					targetLine = i;
				}
				else
				{
					targetLine = connLine;
				}
				break;
			}
			Connection currentConnection = ConnectionThread.CONN_POOLS[i].getConnection();
			synchronized (currentConnection.stateLock)
			{
				// 先查看是否有缓存
				CachedResponse cachedResponse = ConnectionThread.CONN_POOLS[i].getCache();
				// A response for the same URL is reused for 2000 ms. Stored at t, a request at
				// t+1500 is served from cache, while one at t+2500 goes on to the task checks.
				if (task.getUrl().equals(cachedResponse.getUrl()) && (cachedResponse.getTimestamp() > 0)
						&& (cachedResponse.getData() != null))
				{
					if ((System.currentTimeMillis() - cachedResponse.getTimestamp()) <= 2000)
					{
						// 缓存有效(2秒)
						cachedData = cachedResponse.getData();
						finished = true;
						targetLine = connLine;
						break;
					}
				}
				// 查看是否有可重用的连接
				RequestTask slotTask = ConnectionThread.CONN_POOLS[i].getTask();
				// A slot serving the same callback takes over this request. If that slot's task is
				// unfinished and receiving, the request waits for it; if unfinished in any other
				// state, the request is dropped. A finished slot takes the request directly when
				// it is paused or idle.
				if ((task.getCallback() != null) && task.getCallback().equals(slotTask.getCallback()))
				{
					// 和当前请求的回调函数相同
					if (!slotTask.isDone())
					{
						// 尚未完成
						if (currentConnection.getState() == Connection.STATE_RECEIVING)
						{
							// 当前在接收数据，则等待完成后切换会话
							waitForLine = true;
							finished = true;
							targetLine = i;
							nextAction = Connection.STATE_RECEIVING;
						}
						else
						{
							// 放弃当前请求
							waitForLine = false;
							finished = true;
							targetLine = -1;
							nextAction = -2;
						}
						break;
					}
					if (ConnectionThread.CONN_POOLS[i].isPoolPause())
					{
						// 暂停状态
						nextAction = -3;
						ConnectionThread.CONN_POOLS[i].setTask(task);
						waitForLine = false;
						finished = true;
						targetLine = -1;
						break;
					}
					if (currentConnection.getState() == Connection.STATE_RECEIVING)
					{
						// 当前在接收数据，则等待完成后切换会话
						waitForLine = true;
						finished = true;
						targetLine = i;
						nextAction = Connection.STATE_RECEIVING;
						break;
					}
					if (currentConnection.getState() == Connection.STATE_IDLE)
					{
						// 当前处于未使用状态，直接安排会话
						nextAction = -3;
						ConnectionThread.CONN_POOLS[i].setTask(task);
						waitForLine = false;
						finished = true;
						targetLine = -1;
						break;
					}
					// 当前处于其它状态，作中止处理
					currentConnection.abort();
					// After the abort, the slot becomes the fallback only when no candidate exists
					// yet, and the scan continues looking for a better slot.
					if ((nextAction == -1) || (nextAction == -4))
					{
						finished = true;
						waitForLine = false;
						connLine = i;
						nextAction = Connection.STATE_ERROR;
					}
					continue;
				}
				if (task.getUrl().equals(slotTask.getUrl()) && slotTask.isReusable())
				{
					// 和当前请求的URL相同，且可重用
					nextAction = -3;
					ConnectionThread.CONN_POOLS[i].setTask(task);
					waitForLine = false;
					finished = true;
					targetLine = -1;
					break;
				}
				if (ConnectionThread.CONN_POOLS[i].isPoolPause())
				{
					// 暂停状态
					continue;
				}
				// Candidates rank REQUESTED over RECEIVING over ERROR, and a lower rank never
				// replaces a higher one. For example, slot 1 REQUESTED and slot 3 RECEIVING gives
				// slot 1, which is switched at once without waiting.
				int connState = currentConnection.getState();
				if (connState == Connection.STATE_REQUESTED)
				{
					// 已接收完毕的连接优先
					if (nextAction != Connection.STATE_REQUESTED)
					{
						finished = true;
						waitForLine = false;
						connLine = i;
						nextAction = Connection.STATE_REQUESTED;
					}
				}
				else if (connState == Connection.STATE_RECEIVING)
				{
					// 当前在接收数据，则等它接收完
					if ((nextAction != Connection.STATE_REQUESTED) && (nextAction != Connection.STATE_RECEIVING))
					{
						finished = true;
						waitForLine = true;
						connLine = i;
						nextAction = Connection.STATE_RECEIVING;
					}
				}
				else if ((connState == Connection.STATE_ERROR) && ((nextAction == -1) || (nextAction == -4)))
				{
					// 尚无其它候选，则使用错误状态的连接
					finished = true;
					waitForLine = false;
					connLine = i;
					nextAction = Connection.STATE_ERROR;
				}
			}
		}
		// With no candidate here, finished stays false. This happens, for example, when all five
		// slots exist and each is paused or in a state other than REQUESTED, RECEIVING or ERROR.
		if (i >= 5)
		{
			// 所有连接均已查看，使用候选连接
			targetLine = connLine;
		}
		if (cachedData != null)
		{
			// 从缓存中取数据
			if (task.getCallback() != null)
			{
				// If the callback throws on cached data, the application's error message is set
				// and the callback gets the error text with its error flag set; a second failure
				// is ignored.
				try
				{
					task.getCallback().onData(cachedData, false, task.getTag());
				}
				catch (Exception err)
				{
					LorvozaApplication.getInstance().getConnection().setErrorMessage("页面处理失败，请稍后重试");
					try
					{
						String message = "页面处理失败，请稍后重试";
						task.getCallback().onData(ByteUtils.stringToBytes(message), true, task.getTag());
					}
					catch (Exception innerErr)
					{
					}
				}
			}
		}
		else
		{
			// 从连接中取数据
			if ((targetLine >= 0) && (targetLine < 5))
			{
				// Polls every 300 ms with no upper bound, so this worker handles no other task
				// until the slot leaves RECEIVING.
				if (waitForLine)
				{
					// 等待连接接收结束
					do
					{
						try
						{
							// 休眠300毫秒
							Thread.sleep(300L);
						}
						catch (Exception err)
						{
						}
					}
					while (ConnectionThread.CONN_POOLS[targetLine].getConnection().getState() == Connection.STATE_RECEIVING);
				}
				// -2 and -3 need nothing more here: the request was dropped or already set as the
				// slot's task.
				if (nextAction == -4)
				{
					// 安排新请求
					ConnectionThread.CONN_POOLS[targetLine] = new ConnectionThread(context, task, targetLine);
					Thread thread = new Thread(ConnectionThread.CONN_POOLS[targetLine]);
					thread.start();
				}
				else if (nextAction >= 0)
				{
					// 切换会话
					ConnectionThread.CONN_POOLS[targetLine].switchTask(task);
				}
			}
		}
		return (finished);
	}

	public void run()
	{
		// 为当前线程准备消息循环
		Looper.prepare();
		do
		{
			RequestTask task = null;
			try
			{
				if (stopped)
				{
					break;
				}
				synchronized (RequestQueue.lock)
				{
					if (RequestQueue.pending.size() > 0)
					{
						// The head is read but left in the list, which is why NetworkRequester's
						// duplicate scan skips index 0.
						task = (RequestTask) RequestQueue.pending.get(0);
						if (task == null)
						{
							RequestQueue.pending.remove(0);
							// continue jumps to the loop condition, so a stop still ends the loop.
							continue;
						}
					}
					else
					{
						try
						{
							// After a wake-up, task is still null, so the loop goes round and
							// reads the list again.
							RequestQueue.lock.wait();
						}
						catch (Exception err)
						{
						}
					}
				}
				// Retrying the same head keeps requests in arrival order. A stop during retries
				// stops all connection threads and returns at once.
				if (task != null)
				{
					// 处理请求
					while (!processTask(task))
					{
						if (stopped)
						{
							ConnectionThread.stopAll();
							return;
						}
						// 休眠1秒
						try
						{
							Thread.sleep(1000L);
						}
						catch (Exception err)
						{
						}
					}
					// 从队列中删除
					synchronized (RequestQueue.lock)
					{
						// The checks cover shutdown clearing the list while the task was processed,
						// and a new queue having put its own task first since.
						if ((RequestQueue.pending.size() > 0) && (RequestQueue.pending.get(0) == task))
						{
							RequestQueue.pending.remove(0);
						}
					}
				}
			}
			catch (Exception err)
			{
				// 发生异常时，清空请求队列
				try
				{
					// Any exception clears the whole queue, not just the failing task, and the
					// callbacks of the dropped tasks receive nothing.
					synchronized (RequestQueue.lock)
					{
						if (RequestQueue.pending.size() > 0)
						{
							RequestQueue.pending.clear();
						}
					}
				}
				catch (Exception innerErr)
				{
				}
			}
		}
		while (!stopped);
		// 关闭线程
		ConnectionThread.stopAll();
	}
}
