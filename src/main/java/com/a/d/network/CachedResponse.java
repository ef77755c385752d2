/*
 * Holds one URL's response bytes and the time they were stored. Until store is called the
 * timestamp is -1 and the data null, and RequestQueue's cache check rejects both.
 */
package com.a.d.network;

public final class CachedResponse
{
	private String url;
	private byte[] data;
	private long timestamp;

	public CachedResponse()
	{
		url = "";
		data = null;
		timestamp = -1;
	}

	public String getUrl()
	{
		return url;
	}

	public void store(String url, byte[] data)
	{
		this.url = url;
		this.data = data;
		timestamp = System.currentTimeMillis();
	}

	public byte[] getData()
	{
		return data;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
}
