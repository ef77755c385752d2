// Stand-in for the app's quote and trading server (not the real one): registration. Manual logon
// (100/3) binds a mobile number to a new serial; quick logon (100/4) answers from the SMS gateway,
// through which a test or the start delivers the registration SMS as the phone network would.
package stubs;

import static stubs.RecordWriter.ASCII;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandInServer.Session;

public final class RegisterFunctions
{
	public static final String SHORT_CODE = "55501", PREFIX = "db z";
	private static final Map<StandInServer, RegisterFunctions> GATEWAYS = new ConcurrentHashMap<>();

	private final StandInServer server;
	private final Map<String, String> phones = new ConcurrentHashMap<>(); // rand series -> phone that sent it

	private RegisterFunctions(StandInServer server)
	{
		this.server = server;
	}

	static void install(StandInServer server)
	{
		RegisterFunctions f = new RegisterFunctions(server);
		GATEWAYS.put(server, f);
		server.handle(100, 3, f::manual);
		server.handle(100, 4, f::quick);
	}

	/** SMS gateway: an SMS "db z<rand series>..." to 55501 registers the sending phone with a new serial. */
	public static void deliverSms(StandInServer server, String from, String to, String text)
	{
		if (!SHORT_CODE.equals(to) || text == null || !text.startsWith(PREFIX) || text.length() < PREFIX.length() + 32)
			return;
		GATEWAYS.get(server).phones.put(text.substring(PREFIX.length(), PREFIX.length() + 32), from);
		server.register(from, newSerial());
	}

	private static String newSerial()
	{
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
	}

	/** mobile=<11 digits>: a new serial for the phone, sent back as the first value. */
	private byte[] manual(Session s, Map<String, String> p)
	{
		String mobile = p.getOrDefault("mobile", "");
		if (!mobile.matches("\\d{11}"))
			return RecordWriter.error("手机号码不正确：" + mobile);
		String serial = newSerial();
		server.register(mobile, serial);
		return new RecordWriter("serial").field("serial", ASCII, "序列号").row(serial).toBytes();
	}

	/** rand_series=...: the phone whose SMS carried it, and its serial; an error while none arrived. */
	private byte[] quick(Session s, Map<String, String> p)
	{
		String phone = phones.get(p.getOrDefault("rand_series", ""));
		if (phone == null)
			return RecordWriter.error("尚未收到注册短信");
		return new RecordWriter("register").field("mobile", ASCII, "手机号").field("serial", ASCII, "序列号")
			.row(phone, server.serials.get(phone)).toBytes();
	}
}
