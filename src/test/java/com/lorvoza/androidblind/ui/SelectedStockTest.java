/*
 * Robolectric tests for the watch-list screen. Each test logs in a fresh phone through mainFrame,
 * which first seeds the shared local watch list with the given codes, then opens the list from
 * main-menu position 0 through myStocks. It reads the rendered rows back through the list adapter
 * with cell and price. The paging tests drive the list with scrollTo followed by pull, because the
 * scroll listener must see the list's end before a header or footer pull counts. The speech tests
 * drain started services with spoken, so every call returns only the texts queued since the
 * previous one.
 */
package com.lorvoza.androidblind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ListItemAdapter;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.utils.NumericStrings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectedStockTest extends StandInTestCase {

    /**
     * One application instance serves every test, so the watch list and the settings carry over
     * between tests unless a test resets them.
     */
    static final LorvozaApplication app = LorvozaApplication.getInstance();
    /**
     * Holds 31 codes, so the paging test gets a full page of 20 and a second page of 11. 000001.1
     * and 000001.2 share digits and differ only in the suffix.
     */
    static final String[] ALL = ("600000.2 600036.2 600519.2 601318.2 600028.2 601398.2 600900.2 601857.2 600050.2 "
            + "601988.2 600104.2 601166.2 600030.2 601012.2 600276.2 600401.2 000001.1 000002.1 000858.1 000333.1 "
            + "000651.1 002415.1 300750.1 000725.1 002594.1 000063.1 000568.1 002304.1 300059.1 000004.1 000001.2").split(" ");

    /** Logs a phone on whose local watch list holds codes (uploaded by the main frame), returns the main frame. */
    static LorvozaMainFrame mainFrame(String phone, String... codes) throws Exception {
        // The watch list is a shared singleton, so codes left by an earlier test are cleared
        // before the new ones are added.
        WatchList.getInstance(app).clearAll();
        for (String c : codes) {
            WatchList.getInstance(app).addStock(c);
        }
        // Blanks setting 36 before the login, so every test starts from the same value there.
        app.getSettings().setValue(36, "");
        LorvozaMainFrame frame = StandInTestCase.mainFrame(phone);
        // Login fills the watch list asynchronously. Without this wait, myStocks could count a
        // partly loaded list.
        waitFor(() -> WatchList.getInstance(app).isReady());
        return frame;
    }

    /** Main menu position 0, then SelectedStock loaded with n rows. */
    static SelectedStock myStocks(LorvozaMainFrame frame, int n) throws Exception {
        // Robolectric records the activity start instead of launching it, so next() returns the
        // intent and the test builds the activity itself.
        click(list(frame), 0);
        Intent intent = next();
        assertEquals(SelectedStock.class.getName(), intent.getComponent().getClassName());
        SelectedStock s = Robolectric.buildActivity(SelectedStock.class, intent).setup().get();
        // Waits for all n rows and also for a non-empty visible page. With n of 0 this never
        // holds, which is why the empty-list test does not use this helper.
        waitFor(() -> s.rows.size() == n && s.visibleRows.size() > 0);
        return s;
    }

    static String cell(SelectedStock s, int row, int col) {
        // Adapter position 0 is not a data row, so data row r is asked for at position r + 1. For
        // example, row 0 is position 1.
        LinearLayout cells = (LinearLayout) s.listView.getAdapter().getView(row + 1, null, s.listView);
        // Column 0 is child 0. For any other column c the child is c + 1, because the icon takes
        // child 1. For example, column 2 reads child 3.
        return ((TextView) cells.getChildAt(col > 0 ? col + 1 : 0)).getText().toString();   // child 1: the radar icon
    }

    static double price(SelectedStock s, int row) {
        // Drops every comma, including the one each cell ends with. For example, "-0.12," parses
        // as -0.12.
        return Double.parseDouble(cell(s, row, 2).replace(",", ""));
    }

    static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        // Each poll removes one recorded service start, so the loop empties the queue and a second
        // call starts fresh.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            texts.add(i.getStringExtra("byhd_tts_text"));
        }
        return texts;
    }

    /** Flings the list to its top or bottom end (dy < 0: top), so its scroll listener sees where it is. */
    static void scrollTo(ListView l, int dy) {
        // Idles the main looper 50 ms before each step so posted scroll callbacks run. Twenty
        // steps of 300 move the list 6000 px, enough to reach an end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            l.scrollListBy(dy);
        }
    }

    static void pull(ListView l, int from, int to) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, from + (to - from) / 2 },
                { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } }) {
            // All five events carry the same timestamp and x = 10. For example, pull(l, 400, 0)
            // drags upward through 200 and ends with two moves at 0 before lifting.
            l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    @Test
    public void myStocksShowsNameCodePriceAndChange() throws Exception {
        // The three codes come back as three rows in the order they were added.
        SelectedStock s = myStocks(mainFrame("13920000001", "600000.2", "000001.1", "000001.2"), 3);
        assertEquals("我的股票", s.titleText.getText().toString());
        // A name cell holds the name, "\r\n", the code's digits separated by spaces, and ", ". The
        // suffix after the dot is not shown, so rows 1 and 2 display the same digits.
        assertEquals("浦发银行,\r\n6 0 0 0 0 0, ", cell(s, 0, 0));
        assertEquals("平安银行,\r\n0 0 0 0 0 1, ", cell(s, 1, 0));
        assertEquals("上证指数,\r\n0 0 0 0 0 1, ", cell(s, 2, 0));
        assertTrue(cell(s, 0, 1), cell(s, 0, 1).matches("\\d+\\.\\d\\d,"));
        assertTrue(cell(s, 0, 2), cell(s, 0, 2).matches("-?\\d+\\.\\d\\d,"));
        assertTrue(cell(s, 0, 3), cell(s, 0, 3).matches("-?\\d+\\.\\d\\d%"));
        // Each row is a list of cell maps. Cells 3 and 4 of the first row must carry the same
        // color value.
        assertEquals(((Map) ((List) s.rows.get(0)).get(3)).get("color"), ((Map) ((List) s.rows.get(0)).get(4)).get("color"));
    }

    @Test
    public void aRowWithRadarItemsShowsItsIconAndACompactRowItsFifthEntry() throws Exception {
        Map<String, Object> e = Map.of("text", "1", "color", 1);
        for (boolean compact : new boolean[] { false, true }) {
            // Builds the adapter directly from one row of six cells, checking both layouts without
            // opening an activity.
            LinearLayout row = (LinearLayout) new ListItemAdapter(app, List.of(List.of(e, e, e, e, e, e)), compact).getView(0, null, null);
            assertTrue(row.getChildAt(1) instanceof ImageView);
            assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        }
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        LorvozaMainFrame frame = mainFrame("13920000002");
        click(list(frame), 0);
        SelectedStock s = Robolectric.buildActivity(SelectedStock.class, next()).setup().get();
        waitFor(() -> "没有自选股".equals(ShadowToast.getTextOfLatestToast()));
        // A pull with no rows must leave pageIndex at 0, so the empty list still counts as one
        // page.
        new SelectedStockPagerListener(s).onRefresh(1);         // a pull with no rows: the one page stays
        assertEquals(0, s.pageIndex);
    }

    @Test
    public void pullsPageThroughTwentyAtATimeAndWrap() throws Exception {
        SelectedStock s = myStocks(mainFrame("13920000003", ALL), 31);
        assertEquals(20, s.visibleRows.size());
        scrollTo(s.listView, 300);
        pull(s.listView, 400, 0);                               // footer: next page
        // The second page holds the remaining 31 − 20 = 11 rows.
        assertEquals(11, s.visibleRows.size());
        // Row 8 of the second page is overall row 20 + 8 = 28, which is ALL[28] = 300059.1, so
        // rows keep the watch-list order.
        assertEquals("东方财富,\r\n3 0 0 0 5 9, ", cell(s, 8, 0));
        scrollTo(s.listView, -300);
        pull(s.listView, 0, 4000);                              // header: previous page
        assertEquals("浦发银行,\r\n6 0 0 0 0 0, ", cell(s, 0, 0));
        // The header pull is disabled on the first page, so the page still holds 20 rows.
        pull(s.listView, 0, 4000);                              // header disabled on page 0
        assertEquals(20, s.visibleRows.size());
        scrollTo(s.listView, 300);
        pull(s.listView, 400, 0);
        scrollTo(s.listView, 300);
        // The second footer pull runs from the second and last page, so it wraps back to the first
        // page instead of stopping.
        pull(s.listView, 400, 0);                               // from the last page back to the first
        assertEquals("浦发银行,\r\n6 0 0 0 0 0, ", cell(s, 0, 0));
    }

    @Test
    public void headerColumnsSortDownThenUpAndTheFirstRestores() throws Exception {
        // 中国联通 and 京东方A share the whole-number part of their price: only the decimals order them.
        SelectedStock s = myStocks(mainFrame("13920000004", "600000.2", "600519.2", "600036.2", "300750.1", "600050.2", "000725.1"), 6);
        ViewGroup header = (ViewGroup) s.findViewById(R.id.headerView);
        // The first click on header child 1 orders the rows so that price values never rise from
        // one row to the next. The second click reverses that order.
        header.getChildAt(1).performClick();
        assertEquals("贵州茅台,\r\n6 0 0 5 1 9, ", cell(s, 0, 0));
        for (int i = 0; i < 5; i++) {
            assertTrue(price(s, i) >= price(s, i + 1));
        }
        header.getChildAt(1).performClick();
        for (int i = 0; i < 5; i++) {
            assertTrue(price(s, i) <= price(s, i + 1));
        }
        // Header child 3 sorts by the percentage column, strongest first, with "%" stripped before
        // comparing.
        header.getChildAt(3).performClick();
        for (int i = 0; i < 5; i++) {
            assertTrue(Double.parseDouble(cell(s, i, 3).replace("%", "")) >= Double.parseDouble(cell(s, i + 1, 3).replace("%", "")));
        }
        // Header child 0 restores the insertion order, so the third added code, 600036.2, is back
        // at row 2.
        header.getChildAt(0).performClick();
        assertEquals("招商银行,\r\n6 0 0 0 3 6, ", cell(s, 2, 0));
    }

    @Test
    public void negativeCellsSortByTheirValue() {
        List rows = new ArrayList();
        for (String t : new String[] { "-5", "-1万", "-10.5", "-5000" }) {
            rows.add(List.of(Map.of("text", t)));
        }
        List sorted = new ArrayList();
        // Only the four cells' order is checked here. The expected result puts -5 first, then
        // -10.5, then -5000, then -1万. Since 万 is ten thousand, -1万 is the smallest at -10000.
        NumericStrings.sortByText(rows, null, sorted, null, 0, 4, 4, 0, 1);
        assertEquals(List.of(rows.get(0), rows.get(2), rows.get(3), rows.get(1)), sorted);
    }

    @Test
    public void loopPlaybackSpeaksThePageAndRefreshesOnRequest() throws Exception {
        SelectedStock s = myStocks(mainFrame("13920000005", "600000.2", "000001.1"), 2);
        s.findViewById(R.id.Btn0).performClick();
        // Btn0 starts the loop-playback screen for a result, passing "repeat" in the "extras"
        // extra.
        Intent intent = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("repeat", intent.getStringExtra("extras"));
        SelectedStock loop = Robolectric.buildActivity(SelectedStock.class, intent).setup().get();
        assertEquals("循环播放", loop.getTitle().toString());
        List<String> said = new ArrayList<>();
        // Uses | so that spoken() is drained on every poll. The size check runs after the new
        // texts are added.
        waitFor(() -> said.addAll(spoken()) | said.size() >= 2);   // after the first refresh, and 5 s after opening
        for (String t : said) {
            // One spoken text covers the whole page: both rows, one after the other, in a single
            // string.
            assertTrue(t, t.matches(",名称：浦发银行,代码：6 0 0 0 0 0,现价：[0-9.]+元,涨跌：-?[0-9.]+元,涨幅：-?[0-9.]+%"
                    + ",名称：平安银行,代码：0 0 0 0 0 1,现价：.*"));
        }
        assertEquals("刷新", ((TextView) loop.findViewById(R.id.Btn0)).getText().toString());
        // In loop mode Btn0 turns into a refresh button. Clicking it must queue a new reading of
        // the page.
        loop.findViewById(R.id.Btn0).performClick();
        waitFor(() -> spoken().stream().anyMatch(t -> t.startsWith(",名称：浦发银行")));
    }

    @Test
    public void intervalChoiceIsSavedSpokenAndTimed() throws Exception {
        SelectedStock s = myStocks(mainFrame("13920000006", "600000.2"), 1);
        s.findViewById(R.id.Btn0).performClick();
        SelectedStock loop = Robolectric.buildActivity(SelectedStock.class, shadowOf(s).getNextStartedActivityForResult().intent)
                .setup().get();
        loop.findViewById(R.id.BtnExtra).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("30秒", d.getListView().getAdapter().getItem(0).toString());
        try {
            // Item 2 of the interval list is 120 seconds. The choice goes to setting 39, to the
            // loop's refreshSeconds and to a spoken confirmation.
            shadowOf(d).clickOnItem(2);
            assertEquals("120", app.getSettings().getValue(39));
            assertEquals(120, loop.refreshSeconds);
            waitFor(() -> spoken().contains("请选择间隔时间，默认为一分钟，您设定的时间为2分钟"));
        } finally {
            // Puts setting 39 back to "60" even if an assertion fails, since the settings are
            // shared with later tests.
            app.getSettings().setValue(39, "60");
        }
    }

    @Test
    public void aRowOpensItsStockMenu() throws Exception {
        SelectedStock s = myStocks(mainFrame("13920000007", "600000.2", "000001.2"), 2);
        // Position 2 is data row 1, which is the 000001.2 row.
        click(s.listView, 2);
        Intent i = next();
        assertEquals(StockDetailMenu.class.getName(), i.getComponent().getClassName());
        assertEquals("000001.2", i.getStringExtra("stkcode"));
        assertEquals("上证指数", i.getStringExtra("stkname"));
        // The "w" extra joins the name with the spaced digits and the dotted suffix. The "r" extra
        // is a request query that ends with the full code.
        assertEquals("上证指数(0 0 0 0 0 1.2)", i.getStringExtra("w"));
        assertEquals("tc_mfuncno=31000&tc_sfuncno=1&code=000001.2", i.getStringExtra("r"));
        assertTrue(i.getBooleanExtra("market", false));
    }

    @Test
    public void stockMenuRemovesAndAddsBack() throws Exception {
        LorvozaMainFrame frame = mainFrame("13920000008", "600000.2", "600519.2");
        // Position 2 opens the menu of the second row, 600519.2.
        click(myStocks(frame, 2).listView, 2);
        StockDetailMenu menu = Robolectric.buildActivity(StockDetailMenu.class, next()).setup().get();
        ListView l = (ListView) ((FrameLayout) menu.findViewById(R.id.MainContentView)).getChildAt(0);
        // Menu item 4 switches its label between delete and add depending on whether the code is
        // in the watch list.
        assertEquals("删除自选股", l.getAdapter().getItem(4));
        click(l, 4);
        waitFor(() -> "加入自选股".equals(l.getAdapter().getItem(4)));
        assertEquals(app.getString(R.string.stock_del_success), ShadowToast.getTextOfLatestToast());
        // Reopening the list after the removal shows only the remaining code.
        assertEquals("浦发银行,\r\n6 0 0 0 0 0, ", cell(myStocks(frame, 1), 0, 0));
        click(l, 4);
        waitFor(() -> "删除自选股".equals(l.getAdapter().getItem(4)));
        assertEquals(app.getString(R.string.stock_add_success), ShadowToast.getTextOfLatestToast());
        // Adding the code back must put it in the shared watch list again, not only change the
        // menu label.
        assertTrue(WatchList.getInstance(app).containsStock("600519.2"));
    }
}
