/*
 * Throttles and deduplicates outgoing requests before placing them on RequestQueue's shared
 * pending list, which the queue's worker thread drains. Two counters rise for requests arriving
 * under 300 ms apart and fall when requests are spaced out. Once a counter reaches its queue
 * limit, the request is dropped silently. Requests that pass are checked under the queue lock
 * against queued tasks, and a full queue answers the callback with an error instead.
 */
package com.a.d.network;

import android.content.Context;

import com.client.callback.DataHandler;
import com.client.callback.Provider;
import com.client.data.ByteUtils;
import com.lorvoza.androidblind.server.ServerSelector;

public final class NetworkRequester
{
	private int normalCount;
	private long lastRequestTime;
	private int priorityCount;
	private String errorMessage;

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Creating this object also empties Connection's shared address cache and makes sure the queue
	 * singleton and its worker thread exist.
	 */
	public NetworkRequester(Context context)
	{
		ServerSelector.getInstance().shuffleAndLoad();
		Connection.resetCache();
		RequestQueue.getInstance(context);
		errorMessage = "";
		lastRequestTime = 0;
		normalCount = 0;
		priorityCount = 0;
	}

	public void enqueue(Provider provider, DataHandler callback)
	{
		this.enqueue(provider, callback, (byte) 0, true);
	}

	public void enqueue(Provider provider, DataHandler callback, byte type, boolean isPriority)
	{
		// The URL is the string form of the provider's request parameters.
		addToQueue(provider.getRequestParams().toString(), type, callback, 0, isPriority, false);
	}

	/**
	 * 发起一个连接请求
	 * @param url 请求URL
	 * @param type 请求类型
	 * @param callback 回调函数
	 * @param isPriority 优先级
	 * @param reusable 是否可被重用
	 */
	public void addToQueue(String url, byte type, DataHandler callback, int tag, boolean isPriority, boolean reusable)
	{
		long currentTime = System.currentTimeMillis();

		// The reusable flag, not isPriority, picks which counter a burst raises. A spaced-out
		// request lowers its own counter by one, and after 500 ms or more it also lowers
		// normalCount once more.
		if (currentTime - lastRequestTime < 300)
		{
			// 间隔小于300毫秒
			if (!reusable)
			{
				// 普通请求数+1 (如超过阀值，拒绝该请求)
				normalCount++;
			}
			else
			{
				// 优先请求数+1 (如超过阀值，拒绝该请求)
				priorityCount++;
			}
		}
		else
		{
			// 间隔不小于300毫秒
			if (!reusable)
			{
				// 普通请求数-1
				normalCount--;
				if(currentTime - lastRequestTime >= 500)
				{
					// 普通请求数再-1 (加速恢复)
					normalCount--;
				}
			}
			else
			{
				// 优先请求数-1
				priorityCount--;
				if(currentTime - lastRequestTime >= 500)
				{
					// 普通请求数-1 (加速恢复)
					normalCount--;
				}
			}
		}
		lastRequestTime = currentTime;
		// lastRequestTime is already updated, even for a request dropped below. Example:
		// normalCount 4 and a non-reusable request 100 ms after the last gives 5, which is clamped
		// and dropped with no callback; a request 600 ms later brings it to 3 and goes on.
		if(normalCount < 0)
		{
			normalCount = 0;
		}
		else if(normalCount >= RequestQueue.MAX_NORMAL_QUEUE_SIZE)
		{
			normalCount = RequestQueue.MAX_NORMAL_QUEUE_SIZE;
			return;
		}
		if(priorityCount < 0)
		{
			priorityCount = 0;
		}
		else if(priorityCount >= RequestQueue.MAX_PRIORITY_QUEUE_SIZE)
		{
			priorityCount = RequestQueue.MAX_PRIORITY_QUEUE_SIZE;
			return;
		}

		// 将新请求加入到请求队列中
		synchronized (RequestQueue.lock)
		{
			int pendingSize = RequestQueue.pending.size();
			if (pendingSize > 0)
			{
				boolean enqueueFlag = true;
				// Index 0 is skipped because the worker thread reads the head and removes it only
				// after processing it.
				for (int i = 1; i < pendingSize; i++)
				{
					RequestTask current = (RequestTask) RequestQueue.pending.get(i);
					// A queued reusable task with the same URL is replaced in place, so the newest
					// callback and tag win without growing the queue.
					if (url.equals(current.getUrl()) && current.isReusable())
					{
						// 相同URL请求 (覆盖)
						RequestQueue.pending.set(i, new RequestTask(url, type, callback, tag, isPriority, reusable));
						enqueueFlag = false;
						break;
					}
					// A queued task with the same callback blocks the new one. It is replaced only
					// when that task reports done; otherwise the new request is discarded.
					if ((callback != null) && callback.equals(current.getCallback()))
					{
						// 相同回调函数
						if (current.isDone())
						{
							// 已完成 (覆盖)
							RequestQueue.pending.set(i, new RequestTask(url, type, callback, tag, isPriority, reusable));
						}
						enqueueFlag = false;
						break;
					}
				}
				if (enqueueFlag)
				{
					// The count includes the head being processed, so at most five tasks are ever
					// pending.
					if (pendingSize < RequestQueue.MAX_REQUEST_QUEUE_SIZE)
					{
						// 不超过最大允许值 (插入)
						RequestQueue.pending.add(new RequestTask(url, type, callback, tag, isPriority, reusable));
					}
					else
					{
						// 超过最大允许值
						if (callback != null)
						{
							// 抛出"网络繁忙"异常
							String message = "网络连接失败（网络繁忙）";
							errorMessage = message;
							try
							{
								// The error text goes to the callback with the error flag set, and
								// a throwing callback is ignored so addToQueue never passes its
								// exception to the caller.
								callback.onData(ByteUtils.stringToBytes(message), true, tag);
							}
							catch (Exception err)
							{
							}
						}
					}
				}
			}
			else
			{
				// 第一个请求
				RequestQueue.pending.add(new RequestTask(url, type, callback, tag, isPriority, reusable));
				// Only an empty list needs the wake-up, because the worker waits on the lock only
				// when it found nothing queued.
				RequestQueue.lock.notifyAll();
			}
		}
	}
}
