// Stand-in for the app's quote and trading server (not the real one). Speaks the client's wire
// protocol (com.a.d.network: RequestBuilder / ResponseReader) on 127.0.0.1 and answers from its own
// state. Functions live in a table keyed "mfuncno/sfuncno"; more are added with handle(...).
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer
{
	/** One function: gets the caller's session (null only for the logon) and the merged params, returns the payload (RecordFile bytes). */
	public interface Handler
	{
		byte[] handle(Session session, Map<String, String> params) throws Exception;
	}

	/** A logged-on client: its symmetric key (the 16 chars sent in userKey) and phone; data is free room for other functions. */
	public static final class Session
	{
		public final String id, key, phone;
		public final Map<String, Object> data = new ConcurrentHashMap<>();

		Session(String id, String key, String phone)
		{
			this.id = id;
			this.key = key;
			this.phone = phone;
		}
	}

	public static final String KEY_FILE = "stand-in-key.txt";

	public final Map<String, String> serials = new ConcurrentHashMap<>(); // phone -> serial
	public final Map<String, Session> sessions = new ConcurrentHashMap<>();
	public final Map<String, String> texts = new ConcurrentHashMap<>(); // alias -> text
	public volatile String version = "1.0.0.0001.0.1"; // the app's R.string.sys_ver: no upgrade
	public volatile String refresh = "0";
	public volatile String updateInfo = "新版本已发布，请在有网络时更新。";

	public final TradingFunctions trading;
	public final BankFunctions banks;
	public final Market market;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final BigInteger n, d;
	private final int port;
	private ServerSocket server;

	public StandInServer(int port)
	{
		this.port = port;
		Map<String, String> key = new HashMap<>();
		for (String line : readKeyFile().split("\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#"))
				key.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		n = new BigInteger(key.get("n"), 16);
		d = new BigInteger(key.get("d"), 16);
		texts.put("reg_tips", "温馨提示：股市有风险，投资需谨慎。行情与资讯仅供参考，不构成投资建议，"
			+ "据此操作风险自担。请妥善保管手机和密码，不要将序列号告诉他人。");
		LogonFunctions.install(this);
		market = Market.install(this);
		WatchListFunctions.install(this, market);
		QuoteFunctions.install(this, market);
		RegisterFunctions.install(this);
		trading = TradingFunctions.install(this);
		DownloadSite.install(this);
		banks = BankFunctions.install(this);
		NewsFunctions.install(this);
		QueryFunctions.install(this, OrderFunctions.install(this, market));
		ChartFunctions.install(this, market);
	}

	/** The private key: a test resource next to this class, else stubs/ under the working directory (the project basedir). */
	private static String readKeyFile()
	{
		try (InputStream in = StandInServer.class.getResourceAsStream(KEY_FILE))
		{
			if (in != null)
				return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
			return Files.readString(Path.of("stubs", KEY_FILE));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("stand-in private key not found (run from the project basedir)", e);
		}
	}

	public void handle(int mfuncno, int sfuncno, Handler h)
	{
		handlers.put(mfuncno + "/" + sfuncno, h);
	}

	public void register(String phone, String serial)
	{
		serials.put(phone, serial);
	}

	public void expireSessions()
	{
		sessions.clear();
	}

	public Session newSession(String key, String phone)
	{
		byte[] b = new byte[8];
		random.nextBytes(b);
		Session s = new Session(hex(b), key, phone);
		sessions.put(s.id, s);
		return s;
	}

	public String host()
	{
		return server.getInetAddress().getHostAddress();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void start() throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s), "stand-in-conn");
					c.setDaemon(true);
					c.start();
				}
				catch (IOException e)
				{
					// closed by stop()
				}
			}
		}, "stand-in-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException
	{
		server.close();
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8002);
		s.start();
		System.out.println("stand-in server on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ---- connection: many request/reply pairs, until the client closes ----

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			s.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true)
			{
				String line = readLine(in);
				if (line == null)
					return;
				if (line.isEmpty())
					continue;
				int length = 0;
				while (!(line = readLine(in)).isEmpty())
				{
					int colon = line.indexOf(':');
					if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
						length = Integer.parseInt(line.substring(colon + 1).trim());
				}
				byte[] body = in.readNBytes(length);
				if (body.length < length)
					return;
				byte[] reply = reply(new String(body, StandardCharsets.UTF_8));
				ByteArrayOutputStream r = new ByteArrayOutputStream();
				r.writeBytes(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + reply.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
				r.writeBytes(reply);
				out.write(r.toByteArray());
				out.flush();
			}
		}
		catch (Exception e)
		{
			// client gone (RST) or garbage: drop the connection
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				if (b.length() == 0)
					return null;
				throw new EOFException();
			}
			if (c != '\r')
				b.append((char) c);
		}
		return b.toString();
	}

	/** Split "k=v&k=v" on '&' and each pair on its first '='; unescape undoes the %XX (UTF-8) the app puts in typed values. */
	static void parse(String s, Map<String, String> into, boolean unescape)
	{
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try
			{
				v = unescape && v.indexOf('%') >= 0 ? URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8) : v;
			}
			catch (IllegalArgumentException e)
			{
				// not an escaped value: kept as sent
			}
			into.put(eq < 0 ? pair : pair.substring(0, eq), v);
		}
	}

	/** Body of one reply: [error code][encrypt flag][compress flag][payload]. */
	byte[] reply(String body) throws Exception
	{
		Map<String, String> p = new HashMap<>();
		parse(body, p, false);
		String sid = p.getOrDefault("TC_SESSION", "").replace("{", "").replace("}", "");
		Session session = sessions.get(sid);
		boolean encrypted = !"0".equals(p.getOrDefault("TC_ENCRYPT", "0"));
		String fn = p.get("tc_mfuncno") + "/" + p.get("tc_sfuncno");
		boolean logon = fn.equals("100/1");
		if (encrypted && p.containsKey("TC_REQDATA"))
		{
			if (session == null)
				return frame(logon ? 0 : 100, false, false, logon ? RecordWriter.error("会话无效，无法解密请求") : new byte[0]);
			byte[] plain = aes(Cipher.DECRYPT_MODE, session.key, Base64.getDecoder().decode(p.get("TC_REQDATA")));
			parse(new String(plain, StandardCharsets.UTF_8), p, true);
		}
		if (session == null && !logon)
			return frame(100, false, false, new byte[0]);
		Handler h = handlers.get(fn);
		byte[] payload = h == null ? RecordWriter.error("不支持的功能号 " + fn) : h.handle(session, p);
		boolean compress = p.containsKey("supportCompress");
		if (compress)
			payload = compress(payload);
		boolean encrypt = encrypted && session != null;
		if (encrypt)
			payload = aes(Cipher.ENCRYPT_MODE, session.key, payload);
		return frame(0, encrypt, compress, payload);
	}

	private static byte[] frame(int code, boolean encrypt, boolean compress, byte[] payload)
	{
		byte[] r = new byte[payload.length + 3];
		r[0] = (byte) code;
		r[1] = (byte) (encrypt ? 1 : 0);
		r[2] = (byte) (compress ? 1 : 0);
		System.arraycopy(payload, 0, r, 3, payload.length);
		return r;
	}

	/** As com.elnolio.Decompressor reads it: LE int32 plain length, then a zlib stream. */
	static byte[] compress(byte[] data)
	{
		Deflater def = new Deflater();
		def.setInput(data);
		def.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RecordWriter.int32(out, data.length);
		byte[] buf = new byte[4096];
		while (!def.finished())
			out.write(buf, 0, def.deflate(buf));
		def.end();
		return out.toByteArray();
	}

	/** com.elbenix.CryptoEngine: AES/ECB/PKCS5Padding keyed by the 16 ASCII chars of the random key. */
	public static byte[] aes(int mode, String key, byte[] data) throws Exception
	{
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
		return c.doFinal(data);
	}

	/**
	 * userKey (uppercase hex of KeyCipher.encrypt's output: little-endian 32-bit words, least significant
	 * first) -> textbook RSA with the private key -> LE int32 length + the key bytes. Null when it does not fit.
	 */
	public String decryptUserKey(String userKey)
	{
		if (userKey == null || userKey.isEmpty() || userKey.length() % 2 != 0)
			return null;
		byte[] le = new byte[userKey.length() / 2];
		for (int i = 0; i < le.length; i++)
			le[i] = (byte) Integer.parseInt(userKey.substring(i * 2, i * 2 + 2), 16);
		BigInteger m = new BigInteger(1, reverse(le)).modPow(d, n);
		byte[] plain = reverse(m.toByteArray()); // little-endian, maybe with a spare sign byte at the end
		int len = plain.length >= 4 ? (plain[0] & 0xff) | (plain[1] & 0xff) << 8 | (plain[2] & 0xff) << 16 | plain[3] << 24 : -1;
		if (len <= 0 || len > plain.length - 4)
			return null;
		return new String(plain, 4, len, StandardCharsets.US_ASCII);
	}

	private static byte[] reverse(byte[] b)
	{
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	/** ByteUtils.hashString: uppercase hex MD5 of the text's bytes. */
	public static String hashString(String s) throws Exception
	{
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}
}
