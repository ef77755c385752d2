// Stand-in for the app's quote and trading server (not the real one): the watch list kept per
// registered user (the session's phone), uploaded with 3710/1 and fetched with 3710/2.
package stubs;

import static stubs.RecordWriter.ASCII;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandInServer.Session;

final class WatchListFunctions
{
	private final Map<String, String> lists = new ConcurrentHashMap<>(); // phone -> "c1|c2|"

	static void install(StandInServer server)
	{
		WatchListFunctions f = new WatchListFunctions();
		server.handle(3710, 1, f::upload);
		server.handle(3710, 2, f::fetch);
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
		return reply("1", lists.getOrDefault(s.phone, ""));
	}

	private static byte[] reply(String result, String codes)
	{
		return new RecordWriter("zxg").field("result", ASCII, "结果").field("code", ASCII, "自选股").row(result, codes).toBytes();
	}
}
