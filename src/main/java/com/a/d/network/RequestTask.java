/*
 * Holds one queued request: its URL, type, callback and tag, plus the done and reusable flags that
 * NetworkRequester's duplicate checks and RequestQueue's slot matching read. Only clear changes a
 * task after construction.
 */
package com.a.d.network;

import com.client.callback.DataHandler;

public final class RequestTask
{
	private byte type;
	private int tag;
	private String url;
	private boolean done;
	private boolean reusable;
	private int service;
	private DataHandler callback;

	public RequestTask(String url, byte type, DataHandler callback, int tag, boolean done, boolean reusable)
	{
		this.url = url;
		// service always starts at DEFAULT_SERVICE, and nothing here changes it.
		this.service = RequestQueue.DEFAULT_SERVICE;// 300
		this.type = type;
		this.callback = callback;
		this.tag = tag;
		this.done = done;
		this.reusable = reusable;
	}

	/**
	 * Blanks the task and marks it done and reusable; getUrl returns null afterwards.
	 */
	public void clear()
	{
		url = null;
		callback = null;
		tag = -1;
		done = true;
		reusable = true;
	}

	public String getUrl()
	{
		return url;
	}

	public int getService()
	{
		return service;
	}

	public byte getType()
	{
		return type;
	}

	public DataHandler getCallback()
	{
		return callback;
	}

	public int getTag()
	{
		return tag;
	}

	public boolean isDone()
	{
		return done;
	}

	public boolean isReusable()
	{
		return reusable;
	}
}
