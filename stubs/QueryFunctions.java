// Stand-in for the app's quote and trading server (not the real one): the trade queries computed
// from the accounts, orders and fills of TradingFunctions and OrderFunctions. Capital (500/2: one
// row per currency; cash held back by open buys is frozen), holdings (500/3) and today's deals
// (500/9: each fill, and each cancellation as a 撤单成交), the lists 20 a page after poststr.
package stubs;

import static stubs.OrderFunctions.yuan;
import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.TEXT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.Market.Stock;
import stubs.OrderFunctions.Holding;
import stubs.OrderFunctions.Order;
import stubs.StandInServer.Session;
import stubs.TradingFunctions.Account;

public final class QueryFunctions
{
	private static final String[] CURRENCIES = { "人民币", "港币", "美元" }; // moneytype 0, 1, 2

	private final TradingFunctions trading;
	private final OrderFunctions orders;
	private final Market market;

	private QueryFunctions(TradingFunctions trading, OrderFunctions orders, Market market)
	{
		this.trading = trading;
		this.orders = orders;
		this.market = market;
	}

	static void install(StandInServer server, OrderFunctions orders)
	{
		QueryFunctions f = new QueryFunctions(server.trading, orders, server.market);
		server.handle(500, 2, f::capital);
		server.handle(500, 3, f::holdings);
		server.handle(500, 9, f::deals);
	}

	private long last(String mkt, String code)
	{
		Stock s = market.stocks.get(code + "." + (TradingFunctions.SHANGHAI.equals(mkt) ? 2 : 1));
		return s == null ? 0 : s.last;
	}

	/** The rows after the request's poststr (a 1-based row number), at most count of them. */
	private static <T> List<T> page(List<T> all, Map<String, String> p)
	{
		int after = 0, count = 20;
		try
		{
			after = p.getOrDefault("poststr", "").isEmpty() ? 0 : Integer.parseInt(p.get("poststr"));
			count = Integer.parseInt(p.getOrDefault("count", "20"));
		}
		catch (NumberFormatException e)
		{
			// from the start, 20
		}
		return all.subList(Math.min(after, all.size()), Math.min(after + count, all.size()));
	}

	/** 500/2: the fund account's currencies; 人民币 with the open buys' frozen cash and the holdings' market value. */
	private byte[] capital(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null || !a.fundid.equals(p.get("fundid")))
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("fund").field("moneytype", ASCII, "币种代码").field("~moneytype", TEXT, "币种")
			.field("fundseq", ASCII, "资金序号").field("fundbal", ASCII, "资金余额").field("fundavl", ASCII, "可用资金")
			.field("fundfrz", ASCII, "冻结资金").field("maxdraw", ASCII, "可取资金").field("marketvalue", ASCII, "证券市值")
			.field("asset", ASCII, "总资产");
		long frozen = 0, value = 0, cash;
		synchronized (orders)
		{
			orders.match(a);
			cash = a.cash;
			for (Order o : a.orders)
				if (o.buy() && o.open())
					frozen += (o.qty - o.matchQty - o.cancelQty) * o.price;
			for (Holding h : a.holdings.values())
				value += h.balance * last(h.market, h.code);
		}
		w.row("0", CURRENCIES[0], "0", yuan(cash + frozen), yuan(cash), yuan(frozen), yuan(cash), yuan(value), yuan(cash + frozen + value));
		for (Map.Entry<String, Long> e : a.otherCash.entrySet())
		{
			String c = yuan(e.getValue());
			w.row(e.getKey(), CURRENCIES[Integer.parseInt(e.getKey())], e.getKey(), c, c, "0.00", c, "0.00", c);
		}
		return w.toBytes();
	}

	/** 500/3: the holdings with shares, their last price and market value. */
	private byte[] holdings(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("stock").field("stkcode", ASCII, "证券代码").field("stkname", TEXT, "证券名称")
			.field("stkbal", ASCII, "股份余额").field("stkavl", ASCII, "股份可用").field("lastprice", ASCII, "最新价")
			.field("mktval", ASCII, "市值").field("secuid", ASCII, "股东代码").field("market", ASCII, "市场")
			.field("poststr", ASCII, "定位串");
		List<Object[]> rows = new ArrayList<>();
		synchronized (orders)
		{
			orders.match(a);
			for (Holding h : a.holdings.values())
				if (h.balance > 0)
				{
					long last = last(h.market, h.code);
					rows.add(new Object[] { h.code, h.name, String.valueOf(h.balance), String.valueOf(h.available), yuan(last),
						yuan(last * h.balance), h.secuid, h.market, String.valueOf(rows.size() + 1) });
				}
		}
		for (Object[] r : page(rows, p))
			w.row(r);
		return w.toBytes();
	}

	/** 500/9: today's fills (普通成交) and cancellations (撤单成交), order by order. */
	private byte[] deals(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("deals").field("stkcode", ASCII, "证券代码").field("stkname", TEXT, "证券名称")
			.field("~bsflag", TEXT, "买卖类别").field("~matchtype", TEXT, "成交类型").field("matchprice", ASCII, "成交价格")
			.field("matchqty", ASCII, "成交数量").field("matchamt", ASCII, "成交金额").field("matchtime", ASCII, "成交时间")
			.field("ordersno", ASCII, "委托序号").field("secuid", ASCII, "股东代码").field("market", ASCII, "市场")
			.field("poststr", ASCII, "定位串");
		List<Object[]> rows = new ArrayList<>();
		synchronized (orders)
		{
			orders.match(a);
			for (Order o : a.orders)
			{
				String side = o.buy() ? "买入" : "卖出";
				if (o.matchQty > 0)
					rows.add(new Object[] { o.code, o.name, side, "普通成交", yuan(o.matchPrice), String.valueOf(o.matchQty),
						yuan(o.matchPrice * o.matchQty), o.matchTime, o.sno, o.secuid, o.market, String.valueOf(rows.size() + 1) });
				if (o.cancelQty > 0)
					rows.add(new Object[] { o.code, o.name, side, "撤单成交", "0.00", String.valueOf(-o.cancelQty), "0.00", o.time,
						o.sno, o.secuid, o.market, String.valueOf(rows.size() + 1) });
			}
		}
		for (Object[] r : page(rows, p))
			w.row(r);
		return w.toBytes();
	}
}
