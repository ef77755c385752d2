// Stand-in for the app's quote and trading server (not the real one): trading accounts, the trade
// login (3500/6) and the password change (500/12). A trade login hands out an authid that the app
// sends back in its session string with every trade request; trader(p) finds its account.
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.TEXT;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandInServer.Session;

public final class TradingFunctions
{
	/** Markets as the app numbers them: "0" Shenzhen, "1" Shanghai (the login types 0 and 1). */
	public static final String SHENZHEN = "0", SHANGHAI = "1";

	/** One customer: fund account, password, a shareholder account per market, risk level, cash in fen. */
	public static final class Account
	{
		public final String fundid;
		public final Map<String, String> secuids = new LinkedHashMap<>(); // market -> secuid
		public volatile String password;
		public volatile int riskLevel = 3;
		public volatile long cash = 10000000; // 100000.00 yuan
		public final Map<String, OrderFunctions.Holding> holdings = new LinkedHashMap<>(); // market + code -> holding
		public final java.util.List<OrderFunctions.Order> orders = new java.util.ArrayList<>(); // today's, oldest first
		public final Map<String, Long> otherCash = new LinkedHashMap<>(); // moneytype ("1" 港币, "2" 美元) -> fen

		Account(String fundid, String password)
		{
			this.fundid = fundid;
			this.password = password;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>(); // fundid -> account
	private final Map<String, Account> logins = new ConcurrentHashMap<>(); // authid -> account
	private final SecureRandom random = new SecureRandom();
	private int serial;

	static TradingFunctions install(StandInServer server)
	{
		TradingFunctions f = new TradingFunctions();
		server.handle(3500, 6, f::login);
		server.handle(500, 12, f::changePassword);
		return f;
	}

	/** A new customer whose fund account is the given number; its shareholder accounts are made up from a serial. */
	public synchronized Account openAccount(String fundid, String password)
	{
		Account a = new Account(fundid, password);
		serial++;
		a.secuids.put(SHENZHEN, String.format("01%08d", serial));
		a.secuids.put(SHANGHAI, String.format("A1%08d", serial));
		accounts.put(fundid, a);
		return a;
	}

	/** The account whose login gave the request's authid, or null. */
	public Account trader(Map<String, String> p)
	{
		return logins.get(p.getOrDefault("authid", ""));
	}

	private String newAuthid(Account a)
	{
		byte[] b = new byte[6];
		random.nextBytes(b);
		String authid = StandInServer.hex(b);
		logins.put(authid, a);
		return authid;
	}

	/** inputtype Z finds the fund account, 0/1 a shareholder account of that market; then trdpwd and the dynamic key. */
	private byte[] login(Session s, Map<String, String> p)
	{
		String type = p.getOrDefault("inputtype", ""), id = p.getOrDefault("inputid", "");
		Account a = null;
		for (Account x : accounts.values())
			if ("Z".equals(type) ? x.fundid.equals(id) : id.equals(x.secuids.get(type)))
				a = x;
		if (a == null)
			return RecordWriter.error("帐号不存在");
		if (!a.password.equals(p.get("trdpwd")))
			return RecordWriter.error("交易密码错误");
		if ("2".equals(p.get("authtype")))
			return RecordWriter.error("此认证方式没有申请");
		String session = "custid=" + a.fundid + "&authid=" + newAuthid(a) + "&orgid=0001";
		RecordWriter secu = new RecordWriter("secu").field("market", ASCII, "市场").field("~market", TEXT, "市场名称")
			.field("secuid", ASCII, "股东代码").field("fundid", ASCII, "资金帐号");
		for (Map.Entry<String, String> e : a.secuids.entrySet())
			secu.row(e.getKey(), SHANGHAI.equals(e.getKey()) ? "上海A股" : "深圳A股", e.getValue(), a.fundid);
		byte[][] files = {
			new RecordWriter("login").field("session", ASCII, "会话").row(session).toBytes(),
			new RecordWriter("fund").field("fundid", ASCII, "资金帐号").field("moneytype", ASCII, "币种").row(a.fundid, "0").toBytes(),
			secu.toBytes() };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] f : files)
			out.writeBytes(f);
		return out.toByteArray();
	}

	/** oldpwd must be the trading password; newpwd replaces it and a new authid replaces the request's. */
	private byte[] changePassword(Session s, Map<String, String> p)
	{
		Account a = trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		if (!a.password.equals(p.get("oldpwd")))
			return RecordWriter.error("原密码错误");
		a.password = p.get("newpwd");
		logins.remove(p.get("authid"));
		return new RecordWriter("pwd").field("authid", ASCII, "认证码").row(newAuthid(a)).toBytes();
	}
}
