// Stand-in for the app's quote and trading server (not the real one): the watch list kept per
// registered user (the session's phone), uploaded with 3710/1, fetched with 3710/2 (with the quotes
// of Market when isreturnhq=1), one stock added with 3710/3 and removed with 3710/4.
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.TEXT;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandInServer.Session;

final class WatchListFunctions
{
	private final Map<String, String> lists = new ConcurrentHashMap<>(); // phone -> "c1|c2|"
	private final Market market;

	private WatchListFunctions(Market market)
	{
		this.market = market;
	}

	static void install(StandInServer server, Market market)
	{
		WatchListFunctions f = new WatchListFunctions(market);
		server.handle(3710, 1, f::upload);
		server.handle(3710, 2, f::fetch);
		server.handle(3710, 3, f::add);
		server.handle(3710, 4, f::remove);
	}

	/** code=a|b|c becomes the user's list; the reply carries the list as stored (WatchList.onStockResponse). */
	private byte[] upload(Session s, Map<String, String> p)
	{
		if (s.phone.isEmpty())
			return reply("0", "");
		StringBuilder codes = new StringBuilder();
		for (String code : p.getOrDefault("code", "").split("\\|"))
			if (!code.isEmpty())
				codes.append(code).append('|');
		lists.put(s.phone, codes.toString());
		return reply("1", codes.toString());
	}

	/** The user's stored list (WatchList.onStockListResponse reads result and code of row 0). */
	private byte[] fetch(Session s, Map<String, String> p)
	{
		if (s.phone.isEmpty())
			return reply("0", "");
		String codes = lists.getOrDefault(s.phone, "");
		byte[] list = reply("1", codes);
		if (!"1".equals(p.get("isreturnhq")) || codes.isEmpty())
			return list;
		byte[] quotes = market.record("hq.zx", codes, p.getOrDefault("field", "")).toBytes();
		byte[] both = new byte[list.length + quotes.length];
		System.arraycopy(list, 0, both, 0, list.length);
		System.arraycopy(quotes, 0, both, list.length, quotes.length);
		return both;
	}

	/** code=<code.exchid> joins the user's list if the market knows it and the list lacks it. */
	private byte[] add(Session s, Map<String, String> p)
	{
		String code = p.getOrDefault("code", "");
		String codes = lists.getOrDefault(s.phone, "");
		if (s.phone.isEmpty())
			return change("0", "请先注册", codes);
		if (market.find(code) == null || !code.contains("."))
			return change("0", "没有这只股票：" + code, codes);
		if (("|" + codes).contains("|" + code + "|"))
			return change("0", "该股票已在自选股中", codes);
		lists.put(s.phone, codes += code + "|");
		return change("1", "", codes);
	}

	/** code=<code.exchid> leaves the user's list. */
	private byte[] remove(Session s, Map<String, String> p)
	{
		String code = p.getOrDefault("code", "");
		String codes = lists.getOrDefault(s.phone, "");
		if (s.phone.isEmpty())
			return change("0", "请先注册", codes);
		if (!("|" + codes).contains("|" + code + "|"))
			return change("0", "该股票不在自选股中", codes);
		lists.put(s.phone, codes = ("|" + codes).replace("|" + code + "|", "|").substring(1));
		return change("1", "", codes);
	}

	private static byte[] change(String result, String message, String codes)
	{
		return new RecordWriter("zxg").field("result", ASCII, "结果").field("message", TEXT, "信息").field("code", ASCII, "自选股")
			.row(result, message, codes).toBytes();
	}

	private static byte[] reply(String result, String codes)
	{
		return new RecordWriter("zxg").field("result", ASCII, "结果").field("code", ASCII, "自选股").row(result, codes).toBytes();
	}
}
