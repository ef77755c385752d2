package com.lorvoza.androidblind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QuoteScreensTest extends StandInTestCase {

    static <T extends Activity> T open(Class<T> c) throws Exception {
        Intent i = next();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The screen's list (a menu, or the list of a list screen). */
    protected static ListView list(Activity a) {
        // Follows first children down from MainContentView until a ListView appears, so it finds
        // the list whether it sits directly in the frame or inside a wrapper.
        View v = a.findViewById(R.id.MainContentView);
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ListView) v;
    }

    static List<String> items(ListView l) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Items are compared by their toString text.
            texts.add(String.valueOf(l.getAdapter().getItem(i)));
        }
        return texts;
    }

    /** The main menu's ranking menu, then the ranking at position, loaded. */
    static MarketRankingView ranking(String phone, int position) throws Exception {
        click(list(SelectedStockTest.mainFrame(phone)), 3);
        click(list(open(MarketRankingMenu.class)), position);
        MarketRankingView r = open(MarketRankingView.class);
        // More than two entries means at least one data row has arrived besides the pull header
        // and footer.
        waitFor(() -> table(r).getAdapter().getCount() > 2);
        return r;
    }

    static ListView table(MarketRankingView r) {
        // The table list is the first child of the second child of the scroll list's first child,
        // following the layout ScrollListView builds.
        ViewGroup v = (ViewGroup) ((ViewGroup) r.findViewById(R.id.scrollListView)).getChildAt(0);
        return (ListView) ((ViewGroup) v.getChildAt(1)).getChildAt(0);
    }

    /** Row r's cells: the fixed name, then the scrolling columns. */
    static List<String> row(ListView table, int r) {
        // Adapter position r + 1 skips the pull header, so r 0 is the first data row. Part 0 is
        // the fixed name group and part 1 the scrolling columns, read in order; with the amount
        // ranking's titles, index 2 is price, 4 change percent and 5 amount.
        LinearLayout row = (LinearLayout) table.getAdapter().getView(r + 1, null, table);
        List<String> cells = new ArrayList<>();
        for (int part = 0; part < 2; part++) {
            ViewGroup g = (ViewGroup) row.getChildAt(part);
            for (int i = 0; i < g.getChildCount(); i++) {
                cells.add(((TextView) g.getChildAt(i)).getText().toString());
            }
        }
        return cells;
    }

    static double number(String cell) {
        // Drops thousands separators, percent signs and the 万 and 亿 unit characters before
        // parsing, so "1,234.5万" reads as 1234.5; the unit is removed, not applied.
        return Double.parseDouble(cell.replaceAll("[,%万亿]", ""));
    }

    static SearchStock search(String phone) throws Exception {
        click(list(SelectedStockTest.mainFrame(phone)), 5);
        return open(SearchStock.class);
    }

    static List<String> hits(SearchStock s) {
        return items((ListView) s.findViewById(R.id.matchList));
    }

    /** The per-stock menu of a search hit for code, then the screen at position. */
    static Activity stockScreen(String phone, String code, int position, Class<? extends Activity> c) throws Exception {
        SearchStock s = search(phone);
        // Typed one character at a time into the Editable, as a user would, so the search runs
        // from the input changes without the confirm button.
        for (char ch : code.toCharArray()) {
            s.searchInput.getText().append(ch);
        }
        waitFor(() -> hits(s).size() == 1);
        click((ListView) s.findViewById(R.id.matchList), 0);
        click(list(open(StockDetailMenu.class)), position);
        return open(c);
    }

    @Test
    public void rankingMenuListsSixRankings() throws Exception {
        click(list(SelectedStockTest.mainFrame("13930000001")), 3);
        MarketRankingMenu m = open(MarketRankingMenu.class);
        assertEquals("行情排名", m.titleText.getText().toString());
        assertEquals(List.of("涨幅排名", "跌幅排名", "快速涨幅", "快速跌幅", "换手率排名", "成交金额排名"), items(list(m)));
        click(list(m), 3);
        Intent i = next();
        // The menu passes the ranking type as a string extra and the direction as an int; the -1
        // default would mean the extra is missing.
        assertEquals("31", i.getStringExtra("type"));
        assertEquals(0, i.getIntExtra("direction", -1));
        assertEquals("快速跌幅", i.getStringExtra("title"));
    }

    @Test
    public void amountRankingShowsTopTenWithAFixedNameColumn() throws Exception {
        MarketRankingView r = ranking("13930000002", 5);
        ScrollListView v = (ScrollListView) r.findViewById(R.id.scrollListView);
        assertEquals("成交金额排名", r.titleText.getText().toString());
        List<String> titles = new ArrayList<>();
        for (TextView t : v.getColumnViews()) {
            titles.add(t.getText().toString());
        }
        assertEquals(List.of("名称", "代码", "现价", "涨跌", "涨幅%", "金额"), titles);
        // side is the shorter screen dimension, so the width check holds in either orientation.
        int side = Math.min(r.getResources().getDisplayMetrics().widthPixels, r.getResources().getDisplayMetrics().heightPixels);
        for (LinearLayout.LayoutParams p : v.getColumnParams()) {
            assertTrue(p.width >= side / 4);                    // a quarter of the shorter side at least
        }
        ListView table = table(r);
        assertEquals(12, table.getAdapter().getCount());        // ten rows, pull header and footer
        assertEquals("贵州茅台", row(table, 0).get(0));
        for (int i = 0; i < 9; i++) {
            // Amounts must not increase from one row to the next, compared after number has
            // stripped units.
            assertTrue(number(row(table, i).get(5)) >= number(row(table, i + 1).get(5)));
        }
        // A data row built before the drag; its scrolling part must still follow the drag.
        LinearLayout cells = (LinearLayout) table.getAdapter().getView(1, null, table);
        long t = SystemClock.uptimeMillis();
        // A down at x 400 then moves to 250 and 100 drag left by 300 px at y 50. The title row and
        // each row's scrolling part end at scrollX 300, while the name cell and the title's fixed
        // part stay at 0.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_MOVE, 100 } }) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 50, 0));
        }
        assertEquals(300, v.getTitleRow().getScrollX());
        assertEquals(300, cells.getChildAt(1).getScrollX());
        assertEquals(0, cells.getChildAt(0).getScrollX());
        assertEquals(0, ((View) v.getColumnViews()[0].getParent()).getScrollX());
    }

    @Test
    public void aTapOnANumberColumnsTitleSortsTheRankingDownThenUp() throws Exception {
        MarketRankingView r = ranking("13930000011", 0);
        TextView price = ((ScrollListView) r.findViewById(R.id.scrollListView)).getColumnViews()[2];
        // The first tap must sort prices downward, the second upward, after which the price title
        // shows the up arrow.
        for (int dir : new int[] { 1, -1 }) {
            StockChartTest.settle();
            price.performClick();
            waitFor(() -> {
                for (int i = 0; i < 9; i++) {
                    // dir times the difference is negative only for an out-of-order pair: with dir
                    // -1, prices 10 then 12 give -1 × -2 = 2, accepted.
                    if (dir * (number(row(table(r), i).get(2)) - number(row(table(r), i + 1).get(2))) < 0) {
                        return false;
                    }
                }
                return true;
            });
        }
        assertEquals("现价↑", price.getText().toString());
    }

    @Test
    public void rankingRowOpensItsStockMenu() throws Exception {
        MarketRankingView r = ranking("13930000003", 1);
        List<String> first = row(table(r), 0);
        for (int i = 0; i < 9; i++) {
            // This ranking runs in ascending change percent.
            assertTrue(number(row(table(r), i).get(4)) <= number(row(table(r), i + 1).get(4)));
        }
        click(table(r), 1);
        Intent i = next();
        assertEquals(StockDetailMenu.class.getName(), i.getComponent().getClassName());
        assertEquals(first.get(0), i.getStringExtra("stkname"));
        // The code extra carries a dotted exchange suffix; the shown code loses its spaces and
        // commas first, so "6 0 0 0 3 6" must prefix "600036.".
        assertTrue(i.getStringExtra("stkcode").startsWith(first.get(1).replace(" ", "").replace(",", "") + "."));
    }

    @Test
    public void searchByInitialsOrPartOfACodeListsMatches() throws Exception {
        SearchStock s = search("13930000004");
        s.searchInput.setText("zgy");
        s.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> hits(s).size() == 1);
        // A hit reads as the spaced code digits, the dotted exchange, then the name.
        assertEquals("6 0 1 9 8 8.2 中国银行", hits(s).get(0));
        s.searchInput.setText("0036");
        s.findViewById(R.id.confirmButton).performClick();
        // The first hit's text is checked, not the count, because the previous single-hit list
        // already has one entry until the new reply replaces it.
        waitFor(() -> hits(s).get(0).equals("6 0 0 0 3 6.2 招商银行"));
        assertEquals(1, hits(s).size());
        s.searchInput.setText("QQ");
        s.findViewById(R.id.confirmButton).performClick();
        // No match shows an alert dialog naming the query rather than an empty list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("没有找到匹配的股票：QQ", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void sixDigitsFindTheStockAndAHitOpensItsMenu() throws Exception {
        SearchStock s = search("13930000005");
        for (char c : "600519".toCharArray()) {
            s.searchInput.getText().append(c);
        }
        waitFor(() -> hits(s).size() == 1);
        assertEquals("6 0 0 5 1 9.2 贵州茅台", hits(s).get(0));
        click((ListView) s.findViewById(R.id.matchList), 0);
        StockDetailMenu m = open(StockDetailMenu.class);
        assertEquals("贵州茅台(6 0 0 5 1 9.2)", m.getTitle().toString());
        assertEquals("行情数据", items(list(m)).get(0));
    }

    @Test
    public void quoteShowsFourLines() throws Exception {
        StockDetailView q = (StockDetailView) stockScreen("13930000006", "600036", 0, StockDetailView.class);
        // Four items: name and code, price with changes, volume with amount and PE, then open,
        // high and low, each joining its fields with a semicolon and CRLF.
        waitFor(() -> items(list(q)).size() == 4);
        List<String> lines = items(list(q));
        assertEquals("名称：招商银行;\r\n代码：6 0 0 0 3 6", lines.get(0));
        // The patterns fix labels, units and decimal places, and require each price to be two
        // digits starting with 3.
        assertTrue(lines.get(1), lines.get(1).matches("现价：3\\d\\.\\d\\d元;\r\n涨幅：-?\\d+\\.\\d\\d%;\r\n涨跌：-?\\d+\\.\\d\\d元"));
        assertTrue(lines.get(2), lines.get(2).matches("总手：[\\d.]+万;\r\n金额：[\\d.]+亿;\r\n市盈：6\\.20"));
        assertTrue(lines.get(3), lines.get(3).matches("今开：3\\d\\.\\d\\d元;\r\n最高：3\\d\\.\\d\\d元;\r\n最低：3\\d\\.\\d\\d元"));
    }

    @Test
    public void quoteOfAStockNotTradedTodaySaysNone() throws Exception {
        StockDetailView q = (StockDetailView) stockScreen("13930000010", "600005", 0, StockDetailView.class);
        waitFor(() -> items(list(q)).size() == 4);
        // A stock with no trade today shows 无 in place of every price.
        assertTrue(items(list(q)).get(1).startsWith("现价：无;"));
        assertEquals("今开：无;\r\n最高：无;\r\n最低：无", items(list(q)).get(3));
    }

    @Test
    public void fiveLevelsShowTheOrderBook() throws Exception {
        TradeDetail d = (TradeDetail) stockScreen("13930000007", "000858", 1, TradeDetail.class);
        waitFor(() -> items(list(d)).size() == 5);
        // Item 4 holds the fifth bid and ask; the patterns keep only the price, so the spread must
        // be 0.10 within 0.001.
        String[] level = items(list(d)).get(4).split(";\r\n");
        double bid = Double.parseDouble(level[0].replaceAll("买五，价格：(.*)元，数量：\\d+手", "$1"));
        double ask = Double.parseDouble(level[1].replaceAll("卖五，价格：(.*)元，数量：\\d+手", "$1"));
        assertEquals(0.10, ask - bid, 0.001);
    }

    @Test
    public void indexMenuShowsTheNoticeInsteadOfFiveLevels() throws Exception {
        // The second mainFrame argument is the stock code the watched-stock list waits for; its
        // row opens the detail menu, whose five-level entry opens a text screen for this code
        // instead.
        click(list(SelectedStockTest.mainFrame("13930000008", "000001.2")), 0);
        SelectedStock s = open(SelectedStock.class);
        waitFor(() -> s.rows.size() == 1);
        click(s.listView, 1);
        click(list(open(StockDetailMenu.class)), 1);
        Intent i = next();
        assertEquals(TextActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("该品种没有五档报价", i.getStringExtra("extras"));
    }

    @Test
    public void f10ListsItsPagesAndOpensOne() throws Exception {
        F10List f = (F10List) stockScreen("13930000009", "600000", 2, F10List.class);
        // Ten F10 pages; page 3 passes its name as extra w and its request as extra r.
        assertEquals(10, list(f).getAdapter().getCount());
        click(list(f), 3);
        Intent i = next();
        assertEquals(NewsView.class.getName(), i.getComponent().getClassName());
        assertEquals("公司概况", i.getStringExtra("w"));
        assertEquals("tc_mfuncno=504&tc_sfuncno=12&lmdm=gsgk&stkCode=600000", i.getStringExtra("r"));
    }
}
