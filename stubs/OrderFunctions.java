// Stand-in for the app's quote and trading server (not the real one): orders against the stand-in
// market. Stock lookup for a buy (3500/7) or a sell (3500/8), placing an order (500/6), cancelling
// one or all (500/7) and today's orders (500/8). Holdings and orders live in TradingFunctions.Account;
// a buy freezes its cash and a sell its shares until the order fills or is cancelled. An order fills
// whole at the last price as soon as its limit reaches it (bought shares are sellable the next day).
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.TEXT;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.Market.Stock;
import stubs.StandInServer.Session;
import stubs.TradingFunctions.Account;

public final class OrderFunctions
{
	/** Risk levels: a risk-warning stock needs a customer level above 3 (the accounts' default). */
	public static final int RISK_WARNING_LEVEL = 4, NORMAL_LEVEL = 2;

	/** Shares of one stock on one shareholder account: balance, and the part that can be sold now. */
	public static final class Holding
	{
		public final String market, secuid, code, name;
		public long balance, available;

		public Holding(String market, String secuid, String code, String name, long balance, long available)
		{
			this.market = market;
			this.secuid = secuid;
			this.code = code;
			this.name = name;
			this.balance = balance;
			this.available = available;
		}
	}

	/** One order of today; prices in fen. */
	public static final class Order
	{
		public final String sno, time, market, secuid, code, name, bsflag;
		public final long price, qty;
		public long matchPrice, matchQty, cancelQty;
		public String matchTime = "";

		Order(String sno, String market, String secuid, String code, String name, String bsflag, long price, long qty)
		{
			this.sno = sno;
			this.time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
			this.market = market;
			this.secuid = secuid;
			this.code = code;
			this.name = name;
			this.bsflag = bsflag;
			this.price = price;
			this.qty = qty;
		}

		public boolean buy()
		{
			return "0B".equals(bsflag);
		}

		public boolean open()
		{
			return matchQty + cancelQty < qty;
		}

		public String status()
		{
			return cancelQty > 0 ? "已撤" : matchQty == qty ? "已成" : matchQty > 0 ? "部成" : "已报";
		}
	}

	private final TradingFunctions trading;
	private final Market market;
	private int serial;

	private OrderFunctions(TradingFunctions trading, Market market)
	{
		this.trading = trading;
		this.market = market;
	}

	static OrderFunctions install(StandInServer server, Market market)
	{
		OrderFunctions f = new OrderFunctions(server.trading, market);
		server.handle(3500, 7, f::lookup);
		server.handle(3500, 8, f::lookup);
		server.handle(500, 6, f::order);
		server.handle(500, 7, f::cancel);
		server.handle(500, 8, f::orders);
		return f;
	}

	/** The app's market "1" is Shanghai (exchid 2), "0" Shenzhen (exchid 1). */
	private static String marketOf(Stock s)
	{
		return s.exchid == 2 ? TradingFunctions.SHANGHAI : TradingFunctions.SHENZHEN;
	}

	/** A stock (not an index) by its six digits, Shanghai first, or in the given market. */
	private Stock stock(String code, String inMarket)
	{
		for (int exchid : new int[] { 2, 1 })
		{
			Stock s = market.stocks.get(code + "." + exchid);
			if (s != null && s.classid != 2 && (inMarket == null || marketOf(s).equals(inMarket)))
				return s;
		}
		return null;
	}

	static String yuan(long fen)
	{
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/** Yuan text to fen; -1 when it is not a positive price. */
	private static long fen(String text)
	{
		try
		{
			long f = new BigDecimal(text.trim()).movePointRight(2).longValueExact();
			return f > 0 ? f : -1;
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	/** Fills the account's open orders whose limit the last price has reached. */
	synchronized void match(Account a)
	{
		for (Order o : a.orders)
		{
			Stock s = market.stocks.get(o.code + "." + ("1".equals(o.market) ? 2 : 1));
			if (!o.open() || (o.buy() ? o.price < s.last : o.price > s.last))
				continue;
			long qty = o.qty - o.matchQty;
			o.matchQty = o.qty;
			o.matchPrice = s.last;
			o.matchTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
			Holding h = a.holdings.computeIfAbsent(o.market + o.code, k -> new Holding(o.market, o.secuid, o.code, o.name, 0, 0));
			if (o.buy())
			{
				a.cash += qty * (o.price - s.last); // the frozen rest comes back
				h.balance += qty;
			}
			else
			{
				a.cash += qty * s.last;
				h.balance -= qty;
			}
		}
	}

	/** 3500/7 (bsflag 0B): what the cash buys at price (whole lots); 3500/8 (0S): the sellable holding. No row for an unknown code. */
	private byte[] lookup(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("stock").field("stkcode", ASCII, "证券代码").field("stkname", TEXT, "证券名称")
			.field("num", ASCII, "数量").field("price", ASCII, "价格").field("market", ASCII, "市场");
		Stock st = stock(p.getOrDefault("stkcode", ""), null);
		if (st == null)
			return w.toBytes();
		long price = fen(p.getOrDefault("price", ""));
		if (price < 0)
			price = st.last;
		long num;
		synchronized (this)
		{
			match(a);
			Holding h = a.holdings.get(marketOf(st) + st.code);
			num = "0S".equals(p.get("bsflag")) ? (h == null ? 0 : h.available) : a.cash / price / 100 * 100;
		}
		return w.row(st.code, st.name, String.valueOf(num), yuan(price), marketOf(st)).toBytes();
	}

	/** 500/6: password, shareholder account, lots, funds or shares; chkriskflag=1 asks (-88001) before a stock above the customer's risk level. */
	private synchronized byte[] order(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		if (!a.password.equals(p.get("trdpwd")))
			return RecordWriter.error("交易密码错误");
		String mkt = p.getOrDefault("market", ""), secuid = p.getOrDefault("secuid", "");
		if (!secuid.equals(a.secuids.get(mkt)))
			return RecordWriter.error("股东代码不存在");
		Stock st = stock(p.getOrDefault("stkcode", ""), mkt);
		if (st == null)
			return RecordWriter.error("证券代码不存在");
		long price = fen(p.getOrDefault("price", "")), qty;
		try
		{
			qty = Long.parseLong(p.getOrDefault("qty", ""));
		}
		catch (NumberFormatException e)
		{
			qty = 0;
		}
		if (price < 0)
			return RecordWriter.error("委托价格错误");
		boolean buy = "0B".equals(p.get("bsflag"));
		if (qty <= 0 || buy && qty % 100 != 0)
			return RecordWriter.error("委托数量错误，买入数量必须为100股的整数倍");
		match(a);
		Holding h = a.holdings.get(mkt + st.code);
		if (buy)
		{
			if ("1".equals(p.get("chkriskflag")) && (st.risk ? RISK_WARNING_LEVEL : NORMAL_LEVEL) > a.riskLevel)
				return RecordWriter.error("-88001" + st.name + "为风险警示股票，其风险等级高于您的风险承受能力，是否仍要买入？");
			if (price * qty > a.cash)
				return RecordWriter.error("可用资金不足，可用资金" + yuan(a.cash) + "元");
			a.cash -= price * qty;
		}
		else
		{
			if (h == null || qty > h.available)
				return RecordWriter.error("可用股份不足，可卖数量为" + (h == null ? 0 : h.available) + "股");
			h.available -= qty;
		}
		Order o = new Order(String.valueOf(++serial), mkt, secuid, st.code, st.name, buy ? "0B" : "0S", price, qty);
		a.orders.add(o);
		match(a);
		return new RecordWriter("order").field("orderid", ASCII, "合同号").row(o.sno).toBytes();
	}

	private static void cancel(Account a, Order o)
	{
		long rest = o.qty - o.matchQty;
		o.cancelQty = rest;
		if (o.buy())
			a.cash += rest * o.price;
		else
			a.holdings.get(o.market + o.code).available += rest;
	}

	/** 500/7: ordersno cancels that open order; without it every open order (of secuid when given). */
	private synchronized byte[] cancel(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		match(a);
		String sno = p.get("ordersno"), secuid = p.get("secuid");
		RecordWriter w = new RecordWriter("cancel").field("ordersno", ASCII, "委托序号");
		for (Order o : a.orders)
			if (sno != null && o.sno.equals(sno))
			{
				if (!o.open())
					return RecordWriter.error("该委托" + o.status() + "，不能撤单");
				cancel(a, o);
				return w.row(o.sno).toBytes();
			}
			else if (sno == null && (secuid == null || o.secuid.equals(secuid)) && o.open())
			{
				cancel(a, o);
				w.row(o.sno);
			}
		return sno == null ? w.toBytes() : RecordWriter.error("委托不存在");
	}

	/** 500/8: today's orders (cancelflag=1: the open ones), 20 a page after the poststr order number. */
	private synchronized byte[] orders(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		match(a);
		RecordWriter w = new RecordWriter("orders").field("stkcode", ASCII, "证券代码").field("stkname", TEXT, "证券名称")
			.field("~bsflag", TEXT, "买卖类别").field("~orderstatus", TEXT, "委托状态").field("orderprice", ASCII, "委托价格")
			.field("orderqty", ASCII, "委托数量").field("matchqty", ASCII, "成交数量").field("cancelqty", ASCII, "撤单数量")
			.field("ordertime", ASCII, "委托时间").field("ordersno", ASCII, "委托序号").field("market", ASCII, "市场")
			.field("secuid", ASCII, "股东代码").field("poststr", ASCII, "定位串");
		String after = p.getOrDefault("poststr", "");
		int count = 20;
		try
		{
			count = Integer.parseInt(p.getOrDefault("count", "20"));
		}
		catch (NumberFormatException e)
		{
			// keep 20
		}
		List<Order> rows = new ArrayList<>();
		for (Order o : a.orders)
			if ((after.isEmpty() || Integer.parseInt(o.sno) > Integer.parseInt(after)) && (!"1".equals(p.get("cancelflag")) || o.open())
				&& rows.size() < count)
				rows.add(o);
		for (Order o : rows)
			w.row(o.code, o.name, o.buy() ? "买入" : "卖出", o.status(), yuan(o.price), String.valueOf(o.qty), String.valueOf(o.matchQty),
				String.valueOf(o.cancelQty), o.time, o.sno, o.market, o.secuid, o.sno);
		return w.toBytes();
	}
}
