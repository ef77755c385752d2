// Part of the stand-in for the app's server (not the real one): the news centre and the F10 pages
// (tc_mfuncno=504). 504/45 gives the whole column tree, 504/7 a column's (or a stock's) headlines,
// 504/8 one article by newstypeid and newsid, 504/6 and 504/12 a stock's F10 text by lmdm and stkCode.
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.INT;
import static stubs.RecordWriter.SHORT;
import static stubs.RecordWriter.TEXT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import stubs.StandInServer.Session;

final class NewsFunctions
{
	private static final String LIST = "newslist?tc_mfuncno=504&tc_sfuncno=7&cont_sfunc=8&newstypeid=";

	/** A column: parent -1 is a top-level column; page is "page?params" (collist, newslist or newscontent). */
	static final class Column
	{
		final int key, parent;
		final String name, page;

		Column(int key, int parent, String name, String page)
		{
			this.key = key;
			this.parent = parent;
			this.name = name;
			this.page = page;
		}
	}

	/** An article of a column (typeId), or of one stock when stock is not empty; one string per paragraph. */
	static final class Article
	{
		final String typeId, id, stock, title, date, source;
		final List<String> paragraphs;

		Article(String typeId, String id, String stock, String title, String date, String source, String... paragraphs)
		{
			this.typeId = typeId;
			this.id = id;
			this.stock = stock;
			this.title = title;
			this.date = date;
			this.source = source;
			this.paragraphs = Arrays.asList(paragraphs);
		}
	}

	final List<Column> columns = new CopyOnWriteArrayList<>();
	final List<Article> articles = new CopyOnWriteArrayList<>();
	final Map<String, List<String>> f10 = new ConcurrentHashMap<>(); // "stkCode/lmdm" -> paragraphs

	private NewsFunctions()
	{
		columns.add(new Column(1, -1, "要闻", LIST + "yw"));
		columns.add(new Column(2, -1, "市场公告", "collist?tc_mfuncno=504&tc_sfuncno=45"));
		columns.add(new Column(21, 2, "沪市公告", LIST + "hsgg"));
		columns.add(new Column(22, 2, "深市公告", LIST + "ssgg"));
		columns.add(new Column(3, -1, "交易提示", "newscontent?tc_mfuncno=504&tc_sfuncno=8&newstypeid=jyts&newsid=301"));

		articles.add(new Article("yw", "101", "", "央行开展逆回购操作", "2026-12-15", "金融时报",
			"人民银行今日开展七天期逆回购操作，利率维持不变。", "市场人士认为，流动性将保持合理充裕。"));
		articles.add(new Article("yw", "102", "", "两市成交额回升", "2026-12-14", "证券日报",
			"沪深两市全天成交额较前一交易日有所放大。"));
		articles.add(new Article("hsgg", "201", "600000", "浦发银行董事会决议公告", "2026-12-13", "上海证券交易所",
			"公司董事会审议通过了关于聘任高级管理人员的议案。"));
		articles.add(new Article("ssgg", "202", "000001", "平安银行股票交易异常波动公告", "2026-12-12", "深圳证券交易所"));
		articles.add(new Article("jyts", "301", "", "今日交易提示", "2026-12-16", "交易所",
			"今日无新股申购。", "明日两只债券上市交易。"));
		articles.add(new Article("yjbg", "401", "600000", "浦发银行：息差企稳，维持增持评级", "2026-12-10", "示例证券研究所",
			"三季度净息差环比持平，资产质量稳定。"));
		articles.add(new Article("yjbg", "402", "600000", "浦发银行：零售转型持续推进", "2026-11-28", "样本证券研究所",
			"零售贷款占比继续提升。"));
		articles.add(new Article("yjbg", "403", "000001", "平安银行：财富管理收入增长", "2026-12-05", "示例证券研究所",
			"财富管理手续费收入同比增长。"));

		f10.put("600000/ggzd", List.of("浦发银行：估值处于行业较低水平，近期走势平稳。"));
		f10.put("600000/gsgk", List.of("公司名称：上海浦东发展银行股份有限公司", "上市日期：1999-11-10", "主营业务：吸收公众存款，发放贷款。"));
		f10.put("600000/cwzb", List.of("每股收益：1.20元", "每股净资产：20.15元", "净资产收益率：6.02%"));
		f10.put("600000/zygc", List.of("公司金融业务：52%", "个人金融业务：38%", "资金业务：10%"));
		f10.put("600000/gbjg", List.of("总股本：293.52亿股", "流通A股：293.52亿股"));
		f10.put("600000/zygd", List.of("上海国际集团有限公司：21.57%", "中国移动通信集团广东有限公司：18.18%"));
		f10.put("600000/gdrs", List.of("2026-09-30：股东户数 14.2万户"));
		f10.put("600000/fhkg", List.of("2025年度：每10股派4.10元"));
		f10.put("000001/gsgk", List.of("公司名称：平安银行股份有限公司", "上市日期：1991-04-03"));
		f10.put("000001/cwzb", List.of("每股收益：2.25元", "每股净资产：22.43元"));
	}

	static void install(StandInServer server)
	{
		NewsFunctions f = new NewsFunctions();
		server.handle(504, 45, f::tree);
		server.handle(504, 7, f::headlines);
		server.handle(504, 8, f::article);
		server.handle(504, 6, f::f10Text);
		server.handle(504, 12, f::f10Text);
	}

	/** Every column, whatever the request: the app rebuilds its whole tree from each reply. */
	private byte[] tree(Session s, Map<String, String> p)
	{
		RecordWriter w = new RecordWriter("zx.col")
			.field("key", INT, "栏目").field("parent", INT, "上级栏目").field("name", TEXT, "栏目名称")
			.field("page", ASCII, "页面").field("formula", ASCII, "公式").field("index", SHORT, "序号");
		int index = 0;
		for (Column c : columns)
			w.row(c.key, c.parent, c.name, c.page, "", index++);
		return w.toBytes();
	}

	/** The articles of newstypeid, newest first; with stkCode, only that stock's. */
	private byte[] headlines(Session s, Map<String, String> p)
	{
		String type = p.getOrDefault("newstypeid", "");
		String stock = p.getOrDefault("stkCode", "");
		List<Article> found = new ArrayList<>();
		for (Article a : articles)
			if (a.typeId.equals(type) && (stock.isEmpty() || a.stock.equals(stock)))
				found.add(a);
		found.sort((a, b) -> b.date.compareTo(a.date));
		RecordWriter w = new RecordWriter("zx.list")
			.field("newsid", ASCII, "编号").field("title", TEXT, "标题").field("date", ASCII, "日期")
			.field("newstypeid", ASCII, "栏目").field("source", TEXT, "来源");
		for (Article a : found)
			w.row(a.id, a.title, a.date, a.typeId, a.source);
		return w.toBytes();
	}

	/** One article's paragraphs, one row each. */
	private byte[] article(Session s, Map<String, String> p)
	{
		for (Article a : articles)
			if (a.typeId.equals(p.get("newstypeid")) && a.id.equals(p.get("newsid")))
				return paragraphs(a.paragraphs);
		return RecordWriter.error("没有找到该资讯");
	}

	/** A stock's F10 item (lmdm); an item the stand-in holds nothing for has no rows. */
	private byte[] f10Text(Session s, Map<String, String> p)
	{
		return paragraphs(f10.getOrDefault(p.getOrDefault("stkCode", "") + "/" + p.getOrDefault("lmdm", ""), List.of()));
	}

	private static byte[] paragraphs(List<String> text)
	{
		RecordWriter w = new RecordWriter("zx.text").field("content", TEXT, "内容");
		for (String line : text)
			w.row(line);
		return w.toBytes();
	}
}
