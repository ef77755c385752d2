/*
 * Wraps one TCP socket that sends a hand-built HTTP GET or POST header with an optional body and
 * hands the reply stream to a ResponseReader. Callers connect first, then send, then receive. Any
 * I/O failure closes the socket and nulls its streams, so the next connect opens a fresh one. A
 * separate state machine, guarded by stateLock, runs IDLE, REQUESTING, SENDING, RECEIVING,
 * REQUESTED and back to IDLE, and abort or reset can cut in from any state. The static last host,
 * port and address are shared by every instance and let a repeat connect skip name resolution.
 */
package com.a.d.network;

import android.content.Context;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class Connection
{
	/**
	 * The numeric values matter because RequestQueue treats any nextAction of zero or more as one
	 * of these states, and all of them are positive.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_SENDING = 3;
	public static final int STATE_RECEIVING = 4;
	public static final int STATE_ERROR = 6;
	public static final int STATE_REQUESTING = 2;
	public static final int STATE_REQUESTED = 5;
	public final Object stateLock = new Object();
	/**
	 * Shared by all instances: the remote address of the last successful fresh connect, keyed by
	 * host and port, and cleared by resetCache.
	 */
	private static String lastHost;
	private static int lastPort;
	private static SocketAddress lastAddress;
	private Context context;
	private OutputStream output;
	private InputStream input;
	private Socket socket;
	private int state;
	private String host;
	private int port;
	private String proxyHost;
	private int proxyPort;
	private int proxyMode;

	public Connection(Context context)
	{
		this.context = context;
		state = STATE_IDLE;
		host = "server.example";
		// The port is read from the settings value at key 2 and stays fixed for this object's
		// lifetime; a non-numeric value makes parseInt throw and the constructor fail.
		port = Integer.parseInt(LorvozaApplication.getInstance().getSettings().getValue(2));
		proxyHost = "";
		proxyPort = 80;
		proxyMode = -1;
		socket = null;
		output = null;
		input = null;
	}

	public static void resetCache()
	{
		lastHost = "";
		lastPort = 0;
		lastAddress = null;
	}

	/**
	 * Tears down in a fixed order: shut down both directions, close the socket, then close the
	 * streams. Each step ignores its own failure, and each field is nulled so later calls see no
	 * connection.
	 */
	private void close()
	{
		if (socket != null)
		{
			try
			{
				socket.shutdownOutput();
			}
			catch (Exception err)
			{
			}
			try
			{
				socket.shutdownInput();
			}
			catch (Exception err)
			{
			}
			try
			{
				socket.close();
			}
			catch (Exception err)
			{
			}
			socket = null;
		}
		if (output != null)
		{
			try
			{
				output.close();
			}
			catch (Exception err)
			{
			}
			output = null;
		}
		if (input != null)
		{
			try
			{
				input.close();
			}
			catch (Exception err)
			{
			}
			input = null;
		}
	}

	/**
	 * Sets a read timeout only on a live, connected socket. Otherwise, and on any socket error, it
	 * silently does nothing, so it must be called after connect.
	 */
	public void setTimeout(int timeout)
	{
		if ((socket != null) && socket.isConnected())
		{
			try
			{
				socket.setSoTimeout(timeout);
			}
			catch (Exception err)
			{
			}
		}
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public boolean connect(String host, int proxyMode, int timeout)
	{
		boolean result = true;
		// A socket is kept only while host and proxy mode equal those of the last successful
		// connect. For example, a socket connected to A in mode 1 is closed and reopened when a
		// call asks for A in mode 0.
		if ((!host.equals(this.host)) || (proxyMode != this.proxyMode))
		{
			close();
		}
		if (socket == null)
		{
			try
			{
				socket = new Socket();
				// Linger on with zero seconds makes close reset the connection at once instead of
				// draining unsent data. No-delay sends small header writes without batching them.
				socket.setSoLinger(true, 0);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				// These are process-wide system properties, so a direct connect removes them again
				// for its own and later sockets.
				if (proxyMode == 0)
				{
					// 代理模式，手工设置代理
					System.getProperties().put("socksProxySet", true);
					proxyHost = "10.0.0.172";
					int type = NetworkUtil.getCarrierType(context);
					if (type == 4)
					{
						proxyHost = "10.0.0.200";
						System.getProperties().put("socksProxyUser", "ctwap@mycdma.cn");
						System.getProperties().put("socksProxyPassword", "vnet.mobi");
					}
					System.getProperties().put("socksProxyHost", proxyHost);
					System.getProperties().put("socksProxyPort", "80");
				}
				else
				{
					// 直连模式，清除代理设置
					System.getProperties().remove("socksProxySet");
					System.getProperties().remove("socksProxyHost");
					System.getProperties().remove("socksProxyPort");
					System.getProperties().remove("socksProxyUser");
					System.getProperties().remove("socksProxyPassword");
				}
				// Reuse needs the same host and port as the last fresh connect made by any
				// instance; the stored address skips resolving the name again.
				if (host.equals(lastHost) && (this.port == lastPort) && (lastAddress != null))
				{
					// 直接连上一次的连接地址
					socket.connect(lastAddress, timeout);
				}
				else
				{
					// 跟服务器连接
					InetSocketAddress address = new InetSocketAddress(host, this.port);
					socket.connect(address, timeout);
					// Only a fresh connect refreshes the shared cache, and only after it succeeds,
					// because a throwing connect jumps past these assignments.
					lastAddress = socket.getRemoteSocketAddress();
					lastHost = host;
					lastPort = this.port;
				}
			}
			catch (Exception err)
			{
				close();
				result = false;
			}
			// host and proxyMode are recorded only on success, so later calls compare against the
			// last working values.
			if (result)
			{
				this.host = host;
				this.proxyMode = proxyMode;
			}
		}
		return (result);
	}

	/**
	 * Writes one request on the connected socket: null data means a GET with no body, otherwise a
	 * POST with the bytes after the header. If connect has not produced a socket, the call fails,
	 * closes and returns false.
	 */
	public boolean send(byte[] data)
	{
		boolean result = true;
		if (output == null)
		{
			try
			{
				output = socket.getOutputStream();
			}
			catch (Exception err)
			{
				close();
				result = false;
			}
		}
		if (result)
		{
			try
			{
				String header = "";
				// In proxy mode the real destination goes in X-Online-Host, while Host names the
				// proxy at proxyHost and port 80.
				if (proxyMode == 0)
				{
					// 代理机模式
					String proxyAddress = proxyHost + ":" + proxyPort;
					StringBuffer buffer = new StringBuffer();
					if (data == null)
					{
						buffer.append("GET /");
					}
					else
					{
						buffer.append("POST /");
					}
					// Together with the verb this yields a request line such as "POST / HTTP/1.1";
					// the path is the root in both modes.
					buffer.append(" HTTP/1.1\r\n");
					buffer.append("X-Online-Host: ");
					buffer.append(host);
					buffer.append(":");
					buffer.append(port);
					buffer.append("\r\n");
					buffer.append("Host: ");
					buffer.append(proxyAddress);
					buffer.append("\r\n");
					buffer.append("Content-Type: application/x-www-form-urlencoded");
					buffer.append("\r\n");
					buffer.append("Accept: image/png");
					buffer.append("\r\n");
					// Content-Length is the body's byte count, for example 12 for a 12-byte array;
					// a GET omits the header.
					if (data != null)
					{
						buffer.append("Content-Length: ");
						buffer.append(data.length);
						buffer.append("\r\n");
					}
					buffer.append("\r\n");
					header = buffer.toString();
				}
				else
				{
					// 直接连接模式
					StringBuffer buffer = new StringBuffer();
					if (data == null)
					{
						buffer.append("GET /");
					}
					else
					{
						buffer.append("POST /");
					}
					buffer.append(" HTTP/1.1\r\n");
					buffer.append("Host: ");
					buffer.append(host);
					buffer.append(":");
					buffer.append(String.valueOf(port));
					buffer.append("\r\n");
					buffer.append("Accept: image/png");
					buffer.append("\r\n");
					if (data != null)
					{
						buffer.append("Content-Length: ");
						buffer.append(String.valueOf(data.length));
						buffer.append("\r\n");
					}
					buffer.append("\r\n");
					header = buffer.toString();
				}
				// getBytes encodes the header with the platform default charset.
				output.write(header.getBytes());
				if (data != null)
				{
					output.write(data);
				}
				output.flush();
			}
			catch (Exception err)
			{
				close();
				result = false;
			}
		}
		return (result);
	}

	/**
	 * Hands the input stream, fetched once and then kept, to the reader and returns the reader's
	 * result. When getting or reading the stream fails, the socket is closed and null is returned.
	 */
	public byte[] receive(ResponseReader reader)
	{
		if (input == null)
		{
			try
			{
				input = socket.getInputStream();
			}
			catch (Exception err)
			{
				close();
				return (null);
			}
		}
		try
		{
			reader.read(input);
		}
		catch (Exception err)
		{
			close();
			return (null);
		}
		return (reader.getResult());
	}

	public int getState()
	{
		return (state);
	}

	/**
	 * Settles a finished or failed connection back to IDLE and returns true if it is now IDLE.
	 * Mid-request states are left alone and return false.
	 */
	public boolean resetToIdle()
	{
		synchronized (stateLock)
		{
			if ((state == STATE_REQUESTED) || (state == STATE_ERROR))
			{
				state = STATE_IDLE;
			}
			return (state == STATE_IDLE);
		}
	}

	/**
	 * Each step method here advances only from its one predecessor and reports whether the state
	 * now equals its target, so repeating a call returns true again. For example, markSending on
	 * REQUESTING moves to SENDING and returns true, while on IDLE it changes nothing and returns
	 * false.
	 */
	public synchronized boolean beginRequest()
	{
		synchronized (stateLock)
		{
			if (state == STATE_IDLE)
			{
				state = STATE_REQUESTING;
			}
			return (state == STATE_REQUESTING);
		}
	}

	public synchronized boolean markSending()
	{
		synchronized (stateLock)
		{
			if (state == STATE_REQUESTING)
			{
				state = STATE_SENDING;
			}
			return (state == STATE_SENDING);
		}
	}

	public synchronized boolean markReceiving()
	{
		synchronized (stateLock)
		{
			if (state == STATE_SENDING)
			{
				state = STATE_RECEIVING;
			}
			return (state == STATE_RECEIVING);
		}
	}

	public synchronized boolean markReceived()
	{
		synchronized (stateLock)
		{
			if (state == STATE_RECEIVING)
			{
				state = STATE_REQUESTED;
			}
			return (state == STATE_REQUESTED);
		}
	}

	/**
	 * Moves any state to ERROR and closes the socket once. A call while already in ERROR does not
	 * close again, and the result is always true.
	 */
	public synchronized boolean abort()
	{
		synchronized (stateLock)
		{
			if (state != STATE_ERROR)
			{
				state = STATE_ERROR;
				close();
			}
			return (true);
		}
	}

	/**
	 * Forces IDLE and closes the socket unless already IDLE, so an idle connection keeps its open
	 * socket for reuse.
	 */
	public synchronized boolean reset()
	{
		synchronized (stateLock)
		{
			if (state != STATE_IDLE)
			{
				state = STATE_IDLE;
				close();
			}
			return (true);
		}
	}

	/**
	 * Only a receiving connection returns to IDLE here, and unlike reset the socket stays open.
	 */
	public synchronized boolean release()
	{
		synchronized (stateLock)
		{
			if (state == STATE_RECEIVING)
			{
				state = STATE_IDLE;
			}
			return (state == STATE_IDLE);
		}
	}
}
