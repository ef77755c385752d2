/*
 * Robolectric tests for the chart screen: its intraday and K-line pages in a pager, the price row
 * and detail levels, the footer, and the dialog the footer opens. Private state is read through
 * get and private methods are run through call, both by reflection. Views are drawn with render at
 * a fixed size, because a chart computes what it shows only while drawing. Before any request that
 * follows another closely, the tests call settle, since the app's requester drops requests that
 * arrive in quick bursts. Every chart opened is added to opened, so the @After method can stop its
 * refresh timer.
 */
package com.lorvoza.androidblind.ui;

import static com.lorvoza.androidblind.ui.QuoteScreensTest.stockScreen;
import static com.lorvoza.androidblind.ui.SelectedStockTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.client.data.RecordFileBytes;
import com.client.number.ScaledNumber;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.data.StockQuote;
import com.lorvoza.androidblind.dialog.InfoDialog;
import com.lorvoza.androidblind.view.FSChartView;
import com.lorvoza.androidblind.view.KXChartView;
import com.lorvoza.androidblind.view.MyViewPager;
import com.lorvoza.androidblind.view.StockChartFooterView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.Market;

public class StockChartTest extends StandInTestCase {

    /** A field of o (or of its superclasses), whatever its access. */
    static Object get(Object o, String name) throws Exception {
        // Searches the runtime class first and then each superclass, so a field in a subclass
        // hides a field of the same name further up.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
    }

    /**
     * Matches on name and parameter count only, not on types, and runs the first match, searching
     * subclasses first. If nothing matches, it throws NoSuchMethodException.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits until the app's requester has been quiet for half a second: it drops requests that come in quick bursts. */
    static void settle() throws Exception {
        Object requester = LorvozaApplication.getInstance().getConnection();
        waitFor(() -> {
            try {
                // lastRequestTime is read in milliseconds, so the wait ends once more than 500 ms
                // have passed since the last request.
                return System.currentTimeMillis() - (Long) get(requester, "lastRequestTime") > 500;
            } catch (Exception e) {
                // Reflection throws checked exceptions, so they are wrapped in an AssertionError
                // to fail the test from inside the condition.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * JUnit makes a new instance for each test, so this list holds only the charts that the
     * current test opened.
     */
    final List<StockChartInfo> opened = new ArrayList<>();

    /** The charts' refresh timers outlive the test (nothing pauses them): stop them. */
    @After
    public void stopRefresh() throws Exception {
        for (StockChartInfo c : opened) {
            call(c, "stopRefresh");
        }
    }

    /** Draws v at 480x600, as the screen would, so it computes what it shows. */
    static void render(View v) {
        // Measures with EXACTLY 480×600, lays out at that size and draws into a matching bitmap.
        // The values the tests read afterwards are set during the draw.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 600);
        v.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
    }

    /** The texts of the price row above a chart. */
    static List<String> priceRow(View page) throws Exception {
        // priceViews is a field of the page's priceView object, so the lookup takes two steps.
        List<TextView> views = (List<TextView>) get(get(page, "priceView"), "priceViews");
        List<String> texts = new ArrayList<>();
        for (TextView t : views) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    static String price(int fen) {
        // Formats a whole number of hundredths as a price. For example, 1234 gives "12.34" and 5
        // gives "0.05".
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** The chart of code from its stock menu, loaded, with the footer filled. */
    StockChartInfo chart(String phone, String code) throws Exception {
        // Opens the chart from its stock menu through QuoteScreensTest's helper and records it so
        // the timer is stopped after the test.
        StockChartInfo c = (StockChartInfo) stockScreen(phone, code, 3, StockChartInfo.class);
        opened.add(c);
        assertEquals("正在请求数据...请稍候", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Bit 1 of loadFlags marks the intraday data as loaded. The footer must also report
        // hasData before the tests read it.
        waitFor(() -> (c.loadFlags & 1) == 1 && footerReady(c));
        return c;
    }

    static boolean footerReady(StockChartInfo c) {
        try {
            return (Boolean) get(footer(c), "hasData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static StockChartFooterView footer(StockChartInfo c) {
        return (StockChartFooterView) c.findViewById(R.id.FooterView);
    }

    @Test
    public void intradayPageShowsTheDaysLineQuoteAndFiveLevels() throws Exception {
        StockChartInfo c = chart("13950000001", "600036");
        View fs = c.pages.get(0);
        render(fs);
        Market.Stock s = server.market.stocks.get("600036.2");
        List<String> row = priceRow(fs);
        assertEquals(List.of("名称：招商银行,", "代码：6 0 0 0 3 6,"), row.subList(0, 2));
        String last = row.get(2).replaceAll("[^0-9.]", "");
        Object chart = get(fs, "chartView");
        int n = (Integer) call(chart, "getTotalCount");
        // The first point of the day's line must equal the open price, formatted from hundredths.
        assertEquals(price(s.open), call(chart, "getPoint", 0, 0).toString());
        // last keeps only the digits and dot of the current-price text, so it compares directly
        // with the chart's final point.
        assertEquals(last, call(chart, "getPoint", 0, n - 1).toString());
        Object detail = get(fs, "detailView");
        // Rounds so that float error cannot shift the value. For example, 35.67 × 100 can come out
        // as 3566.999…, which rounds to 3567.
        int fen = (int) Math.round(Double.parseDouble(last) * 100);
        // The checks expect the first ask level one hundredth above the last price and the first
        // bid level one hundredth below it.
        assertEquals(price(fen + 1), get(detail, "row5LeftText"));   // ask 1
        assertEquals(price(fen - 1), get(detail, "row6LeftText"));   // bid 1
    }

    @Test
    public void klinePageShowsDailyCandlesWithAverages() throws Exception {
        StockChartInfo c = chart("13950000002", "600519");
        // Drains earlier speech so that only the announcement of the page switch is checked.
        // settle then keeps the K-line request from being dropped.
        spoken();
        settle();
        ((MyViewPager) c.findViewById(R.id.ViewPager)).setCurrentItem(1);
        // Bit 2 of loadFlags marks the K-line data as loaded.
        waitFor(() -> (c.loadFlags & 2) == 2);
        assertEquals(List.of("K线图"), spoken());
        View kx = c.pages.get(1);
        render(kx);
        List<StockQuote> bars = (List<StockQuote>) get(get(kx, "chartView"), "dataList");
        int side = Math.min(c.getResources().getDisplayMetrics().widthPixels, c.getResources().getDisplayMetrics().heightPixels);
        // The bar count is half the shorter screen side. For example, a 480×800 screen gives 240
        // bars.
        assertEquals(side / 2, bars.size());
        StockQuote today = bars.get(bars.size() - 1);
        // Closes are stored as last × 4 + 2. For example, a last of 1800 gives 7202, and 7202 / 4
        // = 1800 brings back the price in hundredths.
        assertEquals(server.market.stocks.get("600519.2").last * 4 + 2, today.getClose());
        long sum = 0;
        for (StockQuote q : bars.subList(bars.size() - 5, bars.size())) {
            // Each close is divided by 4 before summing, and sum / 5 truncates, matching the
            // whole-hundredths five-day average shown in the row.
            sum += q.getClose() / 4;
        }
        assertEquals(List.of("名称：贵州茅台,", "代码：6 0 0 5 1 9,", "现价：" + price(today.getClose() / 4) + ",",
                "5日均价：" + price((int) (sum / 5)) + ","), priceRow(kx).subList(0, 4));
    }

    @Test
    public void aFlatDayAtALowPreviousCloseDrawsItsLine() throws Exception {
        Market.Stock s = server.market.stocks.get("601988.2");
        int open = s.open;
        // A zero open with last, high and low all at the previous close is a flat day. The test
        // passes if drawing that line does not throw.
        s.open = 0;                                        // not traded yet: high and low at the previous close
        s.last = s.high = s.low = s.preClose;
        try {
            render(chart("13950000009", "601988").pages.get(0));
        } finally {
            // Sets open, last, high and low all back to the saved open value, so the shared market
            // changes only for the duration of this test.
            s.open = s.last = s.high = s.low = open;
        }
    }

    @Test
    public void aType3SeriesTakesItsSessionsFromTheStoredHKtimeRow() throws Exception {
        // Stores a sys.conf table of type 3 with an HKtime row. The chart reads its two sessions
        // from that row.
        LorvozaApplication.getInstance().getDataStore().saveSysData(3, RecordFileBytes.build("sys.conf", new String[] { "name", "value" },
                new int[] { 9, 9 }, new Object[] { "iplist", "1^127.0.0.1" }, new Object[] { "HKtime", "AM^570-720#PM^780-960" }));
        FSChartView v = new FSChartView(RuntimeEnvironment.getApplication());
        RecordFile main = new RecordFile(RecordFileBytes.build("hq.zx", new String[] { "date", "preclose", "o", "high", "low", "now", "market" },
                new int[] { 9, 4, 4, 4, 4, 4, 3 }, new Object[] { "20240102", 4000, 4000, 4000, 4000, 4000, 3 }));
        // Positions the record file on its first row before it is handed to the view.
        main.seek(0);
        v.setData(main, null, null, null);
        // The four session bounds come straight from the HKtime text "AM^570-720#PM^780-960".
        assertEquals(List.of(570, 720, 780, 960), List.of(get(v, "amStart"), get(v, "amEnd"), get(v, "pmStart"), get(v, "pmEnd")));
    }

    @Test
    public void klineIndicatorRangeSkipsMissingValuesAndQuotesWithout() throws Exception {
        KXChartView v = new KXChartView(RuntimeEnvironment.getApplication());
        List<StockQuote> bars = new ArrayList<>();
        // Three bars: one with null indicator values, one holding 999999999 and 20, and one
        // holding 8 and 12.
        for (int[] values : new int[][] { null, { 999999999, 20 }, { 8, 12 } }) {
            bars.add(new StockQuote(20240102, 400, 440, 360, 420, 4000, 4000, 400, 400, 400, 400, values));
        }
        v.setData(bars);
        render(v);
        // The range comes out as 5 and 2, so the null-values bar and the 999999999 entry do not
        // stretch it.
        assertEquals(List.of(5, 2), List.of(((ScaledNumber) get(v, "maxIndicator")).value, ((ScaledNumber) get(v, "minIndicator")).value));
        Field index = KXChartView.class.getDeclaredField("indicatorIndex");
        index.setAccessible(true);
        // indicatorIndex is static, so the change reaches every KXChartView. The setData call
        // afterwards puts it back for other tests.
        index.set(null, 2);                                 // a line indicator: the bar without values draws none
        render(v);
        v.setData(bars);                                    // back to VOL
    }

    @Test
    public void pagerSwipesBetweenTheTwoChartsAndTheIndicatorFollows() throws Exception {
        StockChartInfo c = chart("13950000003", "600036");
        MyViewPager pager = (MyViewPager) c.findViewById(R.id.ViewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) c.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        // Moving the indicator moves the pager, and the title changes to match the new page.
        indicator.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("K线图", c.titleText.getText().toString());
        pager.setCurrentItem(0);
        // The pager change must also update the indicator's private page index, so the two stay in
        // step in both directions.
        assertEquals(0, get(indicator, "mCurrentPage"));
        assertEquals("分时走势", c.titleText.getText().toString());
        assertTrue(spoken().contains("分时走势"));
    }

    @Test
    public void footerShowsTheStocksLatestRadarItem() throws Exception {
        StockChartInfo c = chart("13950000004", "600000");
        // The footer text starts with the stock name, the latest radar item's title and a newline.
        assertTrue(footer(c).getText().toString().startsWith("浦发银行：大宗交易成交\n"));
    }

    @Test
    public void radarDialogLoadsEachPageWhenShown() throws Exception {
        StockChartInfo c = chart("13950000006", "600000");
        // A tap on the footer opens the dialog. Its first page loads right away, and the second
        // shows a loading text until it is shown.
        footer(c).performClick();
        InfoDialog d = (InfoDialog) ShadowDialog.getLatestDialog();
        ViewGroup pager = d.findViewById(R.id.ViewPager01);
        TextView second = (TextView) ((ViewGroup) ((List<View>) get(d, "pageViews")).get(1)).getChildAt(0);
        TextView first = (TextView) ((ViewGroup) ((List<View>) get(d, "pageViews")).get(0)).getChildAt(0);
        waitFor(() -> first.getText().toString().startsWith("浦发银行：董事会决议公告"));
        assertEquals("加载中...", second.getText().toString());
        // Waits out the first page's request so the second page's request is not dropped as part
        // of a burst.
        settle();
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
        waitFor(() -> second.getText().toString().startsWith("浦发银行：大宗交易成交"));
    }

    @Test
    public void footerShowsTwoIndexesAndATapOnAHalfLoadsThatIndex() throws Exception {
        StockChartInfo c = chart("13950000007", "600036");
        StockChartFooterView f = footer(c);
        // For this code the footer shows no radar text, only the two index halves.
        assertEquals("", f.getText().toString());
        assertEquals(List.of("上证:", "深证:"), List.of(get(f, "leftText"), get(f, "rightText")));
        assertEquals(price(server.market.stocks.get("000001.2").last), get(f, "leftPrice"));
        assertEquals(price(server.market.stocks.get("399001.1").last), get(f, "rightPrice"));
        settle();
        long t = SystemClock.uptimeMillis();
        // Three quarters of the width lies in the right half, which loads the index shown on the
        // right. A tap at x = 10 lies in the left half.
        int x = f.getWidth() * 3 / 4;
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        waitFor(() -> "399001.1".equals(c.stockCode));
        // The price row is filled only when drawn, so the page is rendered again before the new
        // name is read.
        render(c.pages.get(0));
        assertEquals("名称：深证成指,", priceRow(c.pages.get(0)).get(0));
        settle();
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 5, 0));
        waitFor(() -> "000001.2".equals(c.stockCode));
        render(c.pages.get(0));
        assertEquals("名称：上证指数,", priceRow(c.pages.get(0)).get(0));
    }

    @Test
    public void aNameMatchingSeveralStocksAsksWhichOne() throws Exception {
        // Only logs in. The returned frame is not used, because the chart is opened directly from
        // an intent.
        SelectedStockTest.mainFrame("13950000008");
        // The code in the request is a letter string and the name is empty, so the search matches
        // several stocks and the screen asks which one.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StockChartInfo.class)
                .putExtra("r", "tc_mfuncno=31000&tc_sfuncno=1&code=ZGS").putExtra("stkname", "");
        StockChartInfo c = Robolectric.buildActivity(StockChartInfo.class, i).setup().get();
        opened.add(c);
        // A ProgressDialog is also an AlertDialog, so the list-view check is what tells the choice
        // list apart from the loading dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("600028.2 中国石化", "601857.2 中国石油"), List.of(d.getListView().getAdapter().getItem(0), d.getListView().getAdapter().getItem(1)));
        settle();
        // Picking item 1 must load that code's chart, which sets stockCode and bit 1 of loadFlags.
        shadowOf(d).clickOnItem(1);
        waitFor(() -> "601857.2".equals(c.stockCode) && (c.loadFlags & 1) == 1);
    }
}
