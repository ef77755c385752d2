// Stand-in for the app's quote and trading server (not the real one): the market ranking (31000/3)
// and the stock search by pinyin initials or part of a code (31000/10), answered from the stand-in's
// Market. The look-up of one code (31000/2) is in ChartFunctions, with the K-line bars.
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class QuoteFunctions
{
	private final Market market;

	private QuoteFunctions(Market market)
	{
		this.market = market;
	}

	static void install(StandInServer server, Market market)
	{
		QuoteFunctions f = new QuoteFunctions(market);
		server.handle(31000, 3, (s, p) -> f.ranking(p));
		server.handle(31000, 10, (s, p) -> f.search(p));
	}

	/** 31000/3: stocks (no indexes) of the exchanges in market=1|2, ordered by field id type (direct 1: descending), offset/count rows. */
	private byte[] ranking(Map<String, String> p)
	{
		market.advance();
		int type = Integer.parseInt(p.getOrDefault("type", "21"));
		List<String> exchanges = List.of(p.getOrDefault("market", "1|2").split("\\|"));
		List<Market.Stock> list = new ArrayList<>();
		synchronized (market)
		{
			for (Market.Stock s : market.stocks.values())
				if (s.classid != 2 && exchanges.contains(String.valueOf(s.exchid)))
					list.add(s);
			Comparator<Market.Stock> order = Comparator.comparingInt(s -> (Integer) Market.field(s, type)[2]);
			list.sort("0".equals(p.get("direct")) ? order : order.reversed());
		}
		int offset = Integer.parseInt(p.getOrDefault("offset", "0")), count = Integer.parseInt(p.getOrDefault("count", "10"));
		StringBuilder codes = new StringBuilder();
		for (Market.Stock s : list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())))
			codes.append(s.key()).append('|');
		return market.record("hq.zx", codes.toString(), p.getOrDefault("field", "")).toBytes();
	}

	/** 31000/10: type=2 pattern = the start of the pinyin initials, type=1 pattern = part of the code. */
	private byte[] search(Map<String, String> p)
	{
		String pattern = p.getOrDefault("pattern", "");
		boolean byCode = "1".equals(p.get("type"));
		StringBuilder codes = new StringBuilder();
		for (Market.Stock s : market.stocks.values())
			if (!pattern.isEmpty() && (byCode ? s.code.contains(pattern) : s.pinyin.startsWith(pattern)))
				codes.append(s.key()).append('|');
		if (codes.length() == 0)
			return RecordWriter.error("没有找到匹配的股票：" + pattern);
		return market.record("hq.info", codes.toString(), "3|1|4").toBytes();
	}
}
