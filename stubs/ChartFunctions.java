// Part of the stand-in for the app's server (not the real one): the chart screen's data, all worked
// out from the stand-in's Market. 31000/1 gives a stock's (or index's) header, its time-share points
// for the day so far (one every two minutes), its quote with five levels and its info-radar items;
// 31000/2 gives the header and, when a period type is asked, daily candles with 5/10/30-day
// averages; 504/11 gives one radar item's text (lmdm=xxld&id=..) or, for F10 (stkCode=<6 digits>),
// all of a stock's radar items.
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.INT;
import static stubs.RecordWriter.NUM;
import static stubs.RecordWriter.SHORT;
import static stubs.RecordWriter.TEXT;
import static stubs.RecordWriter.UNIT_NUM;
import static stubs.RecordWriter.packed;

import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChartFunctions
{
	/** One info-radar item of a stock ("code.exchid"). */
	static final class Radar
	{
		final String id, stock, date, title, content;

		Radar(String id, String stock, String date, String title, String content)
		{
			this.id = id;
			this.stock = stock;
			this.date = date;
			this.title = title;
			this.content = content;
		}
	}

	static final ZoneId MARKET_ZONE = ZoneId.of("Asia/Shanghai");
	static final int MISSING = 999999999;

	private final Market market;
	final List<Radar> radar = new CopyOnWriteArrayList<>(); // oldest first

	private ChartFunctions(Market market)
	{
		this.market = market;
		String today = today();
		addRadar("600000.2", today, "浦发银行：董事会决议公告", "浦发银行董事会审议通过年度利润分配预案，拟每10股派发现金红利3.20元。");
		addRadar("600000.2", today, "浦发银行：大宗交易成交", "浦发银行今日发生大宗交易一笔，成交价%s元，成交量520万股。");
		addRadar("600519.2", today, "贵州茅台：股东大会通知", "贵州茅台将召开年度股东大会，股权登记日收盘价为%s元。");
	}

	/** An item whose %s is the stock's previous close. */
	private void addRadar(String stock, String date, String title, String content)
	{
		Market.Stock s = market.stocks.get(stock);
		radar.add(new Radar(String.valueOf(1001 + radar.size()), stock, date, title,
			String.format(content, String.format("%d.%02d", s.preClose / 100, s.preClose % 100))));
	}

	static ChartFunctions install(StandInServer server, Market market)
	{
		ChartFunctions f = new ChartFunctions(market);
		server.handle(31000, 1, (s, p) -> f.timeShare(p));
		server.handle(31000, 2, (s, p) -> f.candles(p));
		server.handle(504, 11, (s, p) -> f.radarText(p));
		return f;
	}

	static String today()
	{
		return LocalDate.now(MARKET_ZONE).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Trading minutes passed today as HHMM points every 2 minutes from 09:30; before the open, the whole day's. */
	static List<Integer> pointTimes()
	{
		LocalTime now = LocalTime.now(MARKET_ZONE);
		int minute = now.getHour() * 60 + now.getMinute();
		minute = minute < 570 ? 900 : Math.min(900, minute);
		if (minute > 690 && minute < 780)
			minute = 690;
		List<Integer> times = new ArrayList<>();
		for (int m = 570; m <= minute; m += 2)
		{
			if (m > 690 && m < 780)
				m = 780;
			times.add(m / 60 * 100 + m % 60);
		}
		return times;
	}

	/** Lots (hands of 100 shares), in 万 with one decimal when large. */
	static int lots(long shares)
	{
		long lots = shares / 100;
		return lots < 100000 ? packed(lots, 0) : packed(lots / 1000, 1);
	}

	/** 31000/1: [0] header, [1] time-share points, [2] quote and five levels, [3] the stock's radar ids. */
	private byte[] timeShare(Map<String, String> p)
	{
		market.advance();
		Market.Stock s = market.find(p.getOrDefault("code", ""));
		if (s == null)
			return RecordWriter.error("没有这只股票：" + p.get("code"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		synchronized (market)
		{
			String date = today();
			List<Integer> times = pointTimes();
			int traded = s.open == 0 ? s.preClose : s.last;
			out.writeBytes(new RecordWriter("hq.zx")
				.field("date", ASCII, "日期").field("preclose", NUM, "昨收").field("open", NUM, "开盘")
				.field("high", NUM, "最高").field("low", NUM, "最低").field("now", NUM, "现价")
				.field("market", SHORT, "市场").field("classid", SHORT, "类别").field("volume", UNIT_NUM, "总手")
				.field("amount", UNIT_NUM, "金额").field("time", SHORT, "时间").field("endtime", ASCII, "收市时间")
				.field("code", ASCII, "代码").field("name", TEXT, "名称").field("exchid", SHORT, "交易所")
				.row(date, packed(s.preClose, 2), packed(s.open, 2), packed(s.high, 2), packed(s.low, 2), packed(s.last, 2),
					s.exchid, s.classid, Market.field(s, 17)[2], Market.field(s, 18)[2], times.get(times.size() - 1), date + "1500",
					s.code, s.name, s.exchid)
				.toBytes());
			// The price goes from the open to the last price within the day's low and high; the day's
			// volume is shared out over the points.
			int n = times.size();
			Random r = new Random(s.key().hashCode());
			long[] shares = new long[n];
			long weights = 0;
			for (int i = 0; i < n; i++)
				weights += shares[i] = 1 + r.nextInt(9);
			long left = s.volume, max = 1;
			for (int i = 0; i < n; i++)
			{
				shares[i] = i == n - 1 ? left : s.volume * shares[i] / weights;
				left -= shares[i];
				max = Math.max(max, shares[i]);
			}
			RecordWriter points = new RecordWriter("hq.fs")
				.field("time", SHORT, "时间").field("price", NUM, "价格").field("volume", UNIT_NUM, "成交量")
				.field("amount", UNIT_NUM, "成交额").field("avgprice", NUM, "均价").field("volbar", INT, "量柱");
			long sumShares = 0, sumAmount = 0;
			int start = s.open == 0 ? s.preClose : s.open;
			for (int i = 0; i < n; i++)
			{
				int price = n == 1 ? traded : start + (int) ((long) (traded - start) * i / (n - 1));
				if (i > 0 && i < n - 1 && s.high > s.low)
					price = Math.max(s.low, Math.min(s.high, price + r.nextInt(5) - 2));
				sumShares += shares[i];
				sumAmount += shares[i] * price;
				points.row(times.get(i), packed(price, 2), lots(shares[i]), packed(shares[i] * price / 100 / 1000, 1),
					packed(sumShares == 0 ? price : sumAmount / sumShares, 2), (int) (shares[i] * 1000 / max));
			}
			out.writeBytes(points.toBytes());
			StringBuilder book = new StringBuilder("16|20|21|17|18|13|29|30|27|26");
			for (int id : new int[] { 50, 70 })
				for (int i = id; i < id + 10; i++)
					book.append('|').append(i);
			out.writeBytes(market.record("hq.zx", s.key(), book.toString()).toBytes());
			RecordWriter ids = new RecordWriter("zx.xxld").field("id", ASCII, "编号").field("title", TEXT, "标题").field("date", ASCII, "日期");
			for (Radar item : radar)
				if (item.stock.equals(s.key()))
					ids.row(item.id, item.title, item.date);
			out.writeBytes(ids.toBytes());
		}
		return out.toByteArray();
	}

	/**
	 * 31000/2: the stock as a header row of code, exchid, name; with type=0x201 (daily) also the last
	 * count daily bars up to today, oldest first, with the 5/10/30-day averages of the close.
	 */
	private byte[] candles(Map<String, String> p)
	{
		String code = p.getOrDefault("code", "");
		Market.Stock s = market.find(code);
		if (s == null)
			return RecordWriter.error("没有这只股票：" + code);
		byte[] header = market.record("hq.kx", s.key(), "3|1|4").toBytes();
		if (!p.containsKey("type"))
			return header;
		int type = Integer.decode(p.get("type"));
		String tech = p.getOrDefault("techname", "");
		if (type != 0x201)
			return RecordWriter.error("只提供日线");
		if (!tech.isEmpty() && !tech.equals("VOL"))
			return RecordWriter.error("不支持的指标：" + tech);
		int count = Math.max(1, Integer.parseInt(p.getOrDefault("count", "30")));
		int total = count + 29;
		int[] open = new int[total], high = new int[total], low = new int[total], close = new int[total];
		long[] volume = new long[total], amount = new long[total];
		int[] dates = new int[total];
		synchronized (market)
		{
			// Today's bar is the market's; earlier bars walk back from the previous close, the same
			// every time for a stock.
			Random r = new Random(s.key().hashCode() * 31L);
			LocalDate day = LocalDate.now(MARKET_ZONE);
			int last = total - 1;
			boolean traded = s.open != 0;
			open[last] = traded ? s.open : s.preClose;
			close[last] = traded ? s.last : s.preClose;
			high[last] = traded ? s.high : s.preClose;
			low[last] = traded ? s.low : s.preClose;
			volume[last] = s.volume;
			amount[last] = s.amount;
			int nextClose = s.preClose;
			for (int i = last; i >= 0; i--)
			{
				dates[i] = Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
				do
					day = day.minusDays(1);
				while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
				if (i == last)
					continue;
				close[i] = nextClose;
				open[i] = Math.max(1, close[i] + close[i] * (r.nextInt(41) - 20) / 1000);
				high[i] = Math.max(open[i], close[i]) + close[i] * r.nextInt(15) / 1000;
				low[i] = Math.max(1, Math.min(open[i], close[i]) - close[i] * r.nextInt(15) / 1000);
				volume[i] = s.openVolume * (50 + r.nextInt(100)) / 100;
				amount[i] = volume[i] * (high[i] + low[i]) / 200;
				nextClose = Math.max(1, open[i] + open[i] * (r.nextInt(41) - 20) / 1000);
			}
		}
		RecordWriter bars = new RecordWriter("hq.kx")
			.field("date", INT, "日期").field("time", INT, "时间").field("open", NUM, "开盘").field("high", NUM, "最高")
			.field("low", NUM, "最低").field("close", NUM, "收盘").field("volume", UNIT_NUM, "成交量").field("amount", UNIT_NUM, "成交额")
			.field("preclose", NUM, "昨收").field("f9", INT, "f9").field("f10", INT, "f10")
			.field("ma5", NUM, "MA5").field("ma10", NUM, "MA10").field("ma30", NUM, "MA30");
		for (int i = 29; i < total; i++)
			bars.row(dates[i], 0, packed(open[i], 2), packed(high[i], 2), packed(low[i], 2), packed(close[i], 2),
				lots(volume[i]), packed(amount[i] / 1000000, 2), packed(i == total - 1 ? s.preClose : close[i - 1], 2), 0, 0,
				average(close, i, 5), average(close, i, 10), average(close, i, 30));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(header);
		out.writeBytes(bars.toBytes());
		return out.toByteArray();
	}

	/** The average close of the n bars ending at i, packed; MISSING before there are n. */
	static int average(int[] close, int i, int n)
	{
		if (i + 1 < n)
			return MISSING;
		long sum = 0;
		for (int k = i - n + 1; k <= i; k++)
			sum += close[k];
		return packed(sum / n, 2);
	}

	/** 504/11: lmdm=xxld&stkcode=<code.exchid>&id=<id>: that item's text; stkCode=<6 digits>: the stock's items, newest first. */
	private byte[] radarText(Map<String, String> p)
	{
		RecordWriter w = new RecordWriter("zx.text").field("content", TEXT, "内容");
		if ("xxld".equals(p.get("lmdm")))
		{
			for (Radar item : radar)
				if (item.id.equals(p.get("id")) && item.stock.equals(p.get("stkcode")))
					return w.row(item.title + "\n" + item.content).toBytes();
			return RecordWriter.error("没有找到该信息");
		}
		String code = p.getOrDefault("stkCode", "");
		for (int i = radar.size() - 1; i >= 0; i--)
		{
			Radar item = radar.get(i);
			if (item.stock.startsWith(code + "."))
				w.row(item.date + " " + item.title + "\n" + item.content);
		}
		return w.toBytes();
	}
}
