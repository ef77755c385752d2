// Stand-in for the app's quote and trading server (not the real one): a small market of Shanghai
// (exchid 2) and Shenzhen (exchid 1) stocks and their two indexes, whose prices move a little on
// every request, and the quote function 31000/4 that answers with the field ids the app asks for.
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.INT;
import static stubs.RecordWriter.NUM;
import static stubs.RecordWriter.SHORT;
import static stubs.RecordWriter.TEXT;
import static stubs.RecordWriter.UNIT_NUM;
import static stubs.RecordWriter.packed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Market
{
	/** One security; prices in fen (0.01), volume in shares, amount in yuan. */
	public static final class Stock
	{
		public final String code, name, pinyin;
		public final int exchid, classid; // classid 2: an index (no order book, no F10)
		public final boolean risk; // risk warning (ST): a 5% daily limit instead of 10%
		public final long floatShares;
		public final int preClose, pe; // pe in 0.01
		public int open, last, high, low, speed; // speed: the last move in 0.01%; open 0: not traded today
		public long volume, amount;
		final long openVolume;

		Stock(String code, int exchid, String name, String pinyin, double preClose, double pe, long floatShares, boolean risk, int classid)
		{
			this.code = code;
			this.exchid = exchid;
			this.name = name;
			this.pinyin = pinyin;
			this.preClose = (int) Math.round(preClose * 100);
			this.pe = (int) Math.round(pe * 100);
			this.floatShares = floatShares;
			this.risk = risk;
			this.classid = classid;
			this.open = this.preClose + (code.hashCode() % 7) * this.preClose / 1000;
			last = high = low = open;
			openVolume = volume = floatShares / 2000;
			amount = volume * open / 100;
		}

		public String key()
		{
			return code + "." + exchid;
		}

		/** Level i (1..5) of the book: bids one fen apart below the price, asks above; volumes in shares. */
		public int bid(int i) { return last - i; }
		public int ask(int i) { return last + i; }
		public int bidVolume(int i) { return (int) ((volume / 97 + i * 3700L + last) % 90000 / 100 * 100 + 100); }
		public int askVolume(int i) { return (int) ((volume / 89 + i * 4100L + preClose) % 90000 / 100 * 100 + 100); }
	}

	public final Map<String, Stock> stocks = new LinkedHashMap<>(); // "code.exchid" -> stock
	private final Random random = new Random(7);

	Market()
	{
		add("000001", 2, "上证指数", "SZZS", 3050.12, 0, 0, false, 2);
		add("399001", 1, "深证成指", "SZCZ", 9580.45, 0, 0, false, 2);
		add("600000", 2, "浦发银行", "PFYH", 7.52, 5.1, 29352000000L, false, 1);
		add("600036", 2, "招商银行", "ZSYH", 33.10, 6.2, 20629000000L, false, 1);
		add("600519", 2, "贵州茅台", "GZMT", 1680.00, 28.4, 1256000000L, false, 1);
		add("601318", 2, "中国平安", "ZGPA", 45.30, 8.7, 10833000000L, false, 1);
		add("600028", 2, "中国石化", "ZGSH", 5.98, 11.3, 95558000000L, false, 1);
		add("601398", 2, "工商银行", "GSYH", 5.21, 5.0, 269612000000L, false, 1);
		add("600900", 2, "长江电力", "CJDL", 23.45, 20.1, 22742000000L, false, 1);
		add("601857", 2, "中国石油", "ZGSY", 7.80, 9.6, 161922000000L, false, 1);
		add("600050", 2, "中国联通", "ZGLT", 4.62, 17.8, 31017000000L, false, 1);
		add("601988", 2, "中国银行", "ZGYH", 4.05, 5.4, 210766000000L, false, 1);
		add("600104", 2, "上汽集团", "SQJT", 14.20, 9.9, 11575000000L, false, 1);
		add("601166", 2, "兴业银行", "XYYH", 16.85, 4.9, 20774000000L, false, 1);
		add("600030", 2, "中信证券", "ZXZQ", 20.40, 14.6, 12200000000L, false, 1);
		add("601012", 2, "隆基绿能", "LJLN", 18.75, 35.2, 7578000000L, false, 1);
		add("600276", 2, "恒瑞医药", "HRYY", 44.10, 52.3, 6379000000L, false, 1);
		add("600401", 2, "*ST海润", "STHR", 1.35, -3.2, 4727000000L, true, 1);
		add("000001", 1, "平安银行", "PAYH", 11.02, 4.6, 19405000000L, false, 1);
		add("000002", 1, "万科A", "WKA", 8.15, 12.5, 9717000000L, false, 1);
		add("000858", 1, "五粮液", "WLY", 142.60, 17.2, 3868000000L, false, 1);
		add("000333", 1, "美的集团", "MDJT", 68.90, 13.1, 6849000000L, false, 1);
		add("000651", 1, "格力电器", "GLDQ", 39.75, 8.3, 5536000000L, false, 1);
		add("002415", 1, "海康威视", "HKWS", 31.40, 21.0, 9192000000L, false, 1);
		add("300750", 1, "宁德时代", "NDSD", 198.50, 24.6, 3908000000L, false, 1);
		add("000725", 1, "京东方A", "JDFA", 4.21, 30.2, 37193000000L, false, 1);
		add("002594", 1, "比亚迪", "BYD", 245.30, 22.8, 1163000000L, false, 1);
		add("000063", 1, "中兴通讯", "ZXTX", 28.60, 15.4, 4027000000L, false, 1);
		add("000568", 1, "泸州老窖", "LZLJ", 160.20, 19.7, 1467000000L, false, 1);
		add("002304", 1, "洋河股份", "YHGF", 92.30, 14.2, 1506000000L, false, 1);
		add("300059", 1, "东方财富", "DFCF", 13.90, 28.8, 13300000000L, false, 1);
		add("000004", 1, "*ST国华", "STGH", 6.80, -45.0, 132000000L, true, 1);
		add("600005", 2, "武钢股份", "WGGF", 2.60, 0, 10094000000L, false, 1);
		Stock halted = stocks.get("600005.2"); // suspended: no trade today
		halted.open = halted.last = halted.high = halted.low = 0;
		halted.volume = halted.amount = 0;
	}

	private void add(String code, int exchid, String name, String pinyin, double preClose, double pe, long shares, boolean risk, int classid)
	{
		Stock s = new Stock(code, exchid, name, pinyin, preClose, pe, shares > 0 ? shares : 300000000000L, risk, classid);
		stocks.put(s.key(), s);
	}

	/** Registers 31000/4; returns the market for other function files. */
	static Market install(StandInServer server)
	{
		Market m = new Market();
		server.handle(31000, 4, (s, p) -> m.quotes(p));
		return m;
	}

	/** "code.exchid", or a bare code (Shanghai first); null if unknown. */
	public Stock find(String code)
	{
		Stock s = stocks.get(code);
		return s != null || code.contains(".") ? s : stocks.getOrDefault(code + ".2", stocks.get(code + ".1"));
	}

	/** One step of trading: every price moves up to two fen (index points: 0.2%) within the daily limit. */
	public synchronized void advance()
	{
		for (Stock s : stocks.values())
		{
			if (s.open == 0)
				continue;
			int step = s.classid == 2 ? Math.max(1, s.last / 500) : 1;
			int limit = s.preClose * (s.risk ? 5 : 10) / 100;
			int before = s.last;
			s.last = Math.max(s.preClose - limit, Math.min(s.preClose + limit, s.last + (random.nextInt(5) - 2) * step));
			s.high = Math.max(s.high, s.last);
			s.low = Math.min(s.low, s.last);
			long traded = (random.nextInt(50) + 1) * 100L * (s.classid == 2 ? 100000 : 1);
			s.volume += traded;
			s.amount += traded * s.last / 100;
			s.speed = (int) ((s.last - before) * 10000L / before);
		}
	}

	/** The value of field id for a stock, as {name, type, value}. */
	public static Object[] field(Stock s, int id)
	{
		int bookLevel = id >= 50 && id <= 59 ? (id - 50) / 2 + 1 : id >= 70 && id <= 79 ? (id - 70) / 2 + 1 : 0;
		boolean book = bookLevel > 0 && s.classid != 2 && s.open != 0;
		switch (id)
		{
		case 1: return new Object[] { "exchid", SHORT, s.exchid };
		case 2: return new Object[] { "classid", SHORT, s.classid };
		case 3: return new Object[] { "code", ASCII, s.code };
		case 4: return new Object[] { "name", TEXT, s.name };
		case 11: return new Object[] { "preclose", NUM, packed(s.preClose, 2) };
		case 13: return new Object[] { "open", NUM, packed(s.open, 2) };
		case 14: return new Object[] { "high", NUM, packed(s.high, 2) };
		case 15: return new Object[] { "low", NUM, packed(s.low, 2) };
		case 16: return new Object[] { "now", NUM, packed(s.last, 2) };
		case 17: return new Object[] { "volume", UNIT_NUM, packed(s.volume / 100 / 1000, 1) }; // 手, in 万 with one decimal
		case 18: return new Object[] { "amount", UNIT_NUM, packed(s.amount / 1000000, 2) }; // in 亿 with two decimals
		case 20: return new Object[] { "change", NUM, packed(s.open == 0 ? 0 : s.last - s.preClose, 2) };
		case 21: return new Object[] { "changepct", NUM, packed(s.open == 0 ? 0 : (s.last - s.preClose) * 10000L / s.preClose, 2) };
		case 26: return new Object[] { "pe", NUM, packed(s.pe, 2) };
		case 27: return new Object[] { "turnover", NUM, packed(s.volume * 10000 / s.floatShares, 2) };
		case 29:
			long bids = 0, asks = 0;
			for (int i = 1; i <= 5; i++)
			{
				bids += s.bidVolume(i);
				asks += s.askVolume(i);
			}
			return new Object[] { "weibi", NUM, packed(s.classid == 2 ? 0 : (bids - asks) * 10000 / (bids + asks), 2) };
		case 30: return new Object[] { "volratio", NUM, packed(s.volume * 100 / s.openVolume, 2) };
		case 31: return new Object[] { "speed", NUM, packed(s.speed, 2) };
		default:
			if (bookLevel == 0)
				return new Object[] { "f" + id, INT, 0 };
			boolean bid = id < 70, price = id % 2 == 0;
			int v = !book ? 0 : price ? (bid ? s.bid(bookLevel) : s.ask(bookLevel)) : bid ? s.bidVolume(bookLevel) : s.askVolume(bookLevel);
			return new Object[] { (bid ? "buy" : "sell") + (price ? "price" : "vol") + bookLevel, price ? NUM : INT, price ? packed(v, 2) : v };
		}
	}

	/** A record with one row per known stock in codes ("c1|c2|..", order kept), columns = field ids "3|4|16|..". */
	public synchronized RecordWriter record(String status, String codes, String fields)
	{
		List<Stock> rows = new ArrayList<>();
		for (String c : codes.split("\\|"))
			if (!c.isEmpty() && find(c) != null)
				rows.add(find(c));
		List<Integer> ids = new ArrayList<>();
		for (String f : fields.split("\\|"))
			if (!f.isEmpty())
				ids.add(Integer.parseInt(f.trim()));
		RecordWriter w = new RecordWriter(status);
		Stock any = stocks.values().iterator().next();
		for (int id : ids)
		{
			Object[] f = field(any, id);
			w.field((String) f[0], (Integer) f[1]);
		}
		for (Stock s : rows)
		{
			Object[] row = new Object[ids.size()];
			for (int i = 0; i < row.length; i++)
				row[i] = field(s, ids.get(i))[2];
			w.row(row);
		}
		return w;
	}

	/** 31000/4: quotes of code=c1|c2|.. for field=..; the market moves first. */
	private byte[] quotes(Map<String, String> p)
	{
		advance();
		String fields = p.getOrDefault("field", "");
		if (fields.isEmpty())
			return RecordWriter.error("没有指定行情字段");
		return record("hq.zx", p.getOrDefault("code", ""), fields).toBytes();
	}
}
