/*
 * Checks the trade query screens: capital pages per currency, holdings paging, today's orders and
 * deals, and a deal's detail. Each test logs in through the main frame to the trading menu, may
 * place orders with order, then opens a query with list, which waits until the reply fills the
 * expected row count. The static helpers are shared with OrdersTest: userPause spaces requests
 * out, cells flattens a row into text, and handler fetches a server function so a test can swap it
 * and restore it.
 */
package com.lorvoza.androidblind.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.a.d.network.NetworkRequester;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.ui.DetailListActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.OrderFunctions.Holding;
import stubs.StandInServer;
import stubs.TradingFunctions.Account;

public class TradeQueriesTest extends StandInTestCase {

    private final LorvozaApplication app = LorvozaApplication.getInstance();
    private Account account;
    private TransactionMenu menu;

    /** A customer, main-menu item 1 and the trade login: the trading menu. */
    private void logIn(String n) throws Exception {
        // Account, password and phone derive from n, so each test uses a distinct n.
        account = server.trading.openAccount("8830" + n, "2222" + n);
        LorvozaMainFrame frame = mainFrame("139500000" + n);
        list(frame).performItemClick(null, 1, 1);
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, next()).setup().get();
        ((EditText) login.findViewById(R.id.Account)).setText(account.fundid);
        ((EditText) login.findViewById(R.id.Pwd)).setText(account.password);
        login.findViewById(R.id.Btn0).performClick();
        waitFor(login::isFinishing);
        // Result code 1 hands the login's success back to the frame, which then starts the trading
        // menu.
        shadowOf(frame).receiveResult(started, 1, null);
        menu = Robolectric.buildActivity(TransactionMenu.class, next()).setup().get();
    }

    /** The user's pace: half a second since the app's last request (it drops bursts under 300 ms apart). */
    static void userPause() throws Exception {
        // lastRequestTime is private in NetworkRequester and read by reflection, so the app's
        // connection must be a NetworkRequester or getLong throws.
        Field last = NetworkRequester.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        waitFor(() -> {
            try {
                // Waiting 500 ms leaves room over the drop threshold; an IllegalAccessException
                // becomes an AssertionError so the test fails instead of waiting on.
                return System.currentTimeMillis() - last.getLong(LorvozaApplication.getInstance().getConnection()) >= 500;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private <T extends Activity> T open(int position, Class<T> type) throws Exception {
        // Pausing first keeps a screen that queries on creation from having its request dropped.
        userPause();
        list(menu).performItemClick(null, position, position);
        return Robolectric.buildActivity(type, next()).setup().get();
    }

    /** A buy or sell (menu row 0 or 1) typed, confirmed and sent; the reply dialog closed. */
    private void order(int position, String code, String name, String price, String qty) throws Exception {
        StockTrading form = open(position, StockTrading.class);
        EditText field = form.findViewById(R.id.StockCode);
        // Focus is set on the code field before typing, as OrdersTest.form does, so the change is
        // taken as the user's input.
        shadowOf(form).setCurrentFocus(field);
        field.setText(code);
        waitFor(() -> ((TextView) form.findViewById(R.id.StockName)).getText().toString().equals(name));
        ((EditText) form.findViewById(R.id.Price)).setText(price);
        ((EditText) form.findViewById(R.id.Number)).setText(qty);
        form.findViewById(R.id.TradeBtn).performClick();
        userPause();
        Robolectric.buildActivity(TradeConfirm.class, next()).setup().get().findViewById(R.id.Btn0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing Robolectric's latest dialog means the next wait for a showing dialog cannot
        // pick up this reply.
        ShadowDialog.reset();
    }

    private <T extends CommonTradeQuery> T list(int position, Class<T> type, int rows) throws Exception {
        T list = open(position, type);
        // The row count reaching rows is the sign that the query reply arrived.
        waitFor(() -> list.items.size() == rows);
        return list;
    }

    static String cells(CommonTradeQuery list, int row) {
        StringBuilder b = new StringBuilder();
        // Each row is a list of cell maps whose "text" values are joined with nothing between, so
        // the commas in a row such as "6 0 0 9 0 1,股1,100,50," come from the cells themselves.
        for (Object cell : (List) list.items.get(row)) {
            b.append(((Map) cell).get("text"));
        }
        return b.toString();
    }

    /** The stand-in's handler of a function ("500/2"), to put back after a test replaced it. */
    @SuppressWarnings("unchecked")
    static StandInServer.Handler handler(String fn) throws Exception {
        // The server's private handlers map is keyed by function and subfunction joined with a
        // slash; a missing key gives null.
        Field f = StandInServer.class.getDeclaredField("handlers");
        f.setAccessible(true);
        return ((Map<String, StandInServer.Handler>) f.get(server)).get(fn);
    }

    private static String yuan(long fen) {
        // Two decimal places from fen: 123456 gives "1234.56" and 30000 gives "300.00";
        // toPlainString keeps the result out of exponent form.
        return java.math.BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static void touch(ListView v, int action, float y) {
        // A one-pointer event at x 50, with down time and event time both now and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void capitalShowsOnePagePerCurrency() throws Exception {
        logIn("01");
        // A balance of 123456 fen under currency code "2" gives the second page.
        account.otherCash.put("2", 123456L);
        order(0, "000002", "万科A", "1.00", "300");                 // below the price: stays open, its cash frozen
        CapitalQueryTabs tabs = open(4, CapitalQueryTabs.class);
        ViewPager pager = tabs.findViewById(R.id.ViewPager);
        // Pages are counted by the adapter first and then by the children the pager has created;
        // both must reach 2 before the text is read.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        waitFor(() -> pager.getChildCount() == 2);
        String pages = "";
        for (int i = 0; i < 2; i++) {
            pages += ((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getText();
        }
        // 300 shares at 1.00 freeze 30000 fen, so the balance is cash plus 30000, available is
        // cash, and frozen is 300.00; the currency-code field itself is not shown.
        assertTrue(pages, pages.contains("币种: 人民币;\n资金余额: " + yuan(account.cash + 30000) + ";\n可用资金: "
                + yuan(account.cash) + ";\n冻结资金: 300.00;") && pages.contains("币种: 美元;\n资金余额: 1234.56;")
                && !pages.contains("币种代码"));
        ((CirclePageIndicator) tabs.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void capitalComesUpBeforeItsReplyAndShowsTheServersError() throws Exception {
        logIn("05");
        app.accountName = app.accountName.replaceAll("authid=\\w+", "authid=0");   // the trade login ran out
        // The 500/2 handler is wrapped so its reply waits on the latch, letting the test see the
        // screen come up before any answer.
        StandInServer.Handler capital = handler("500/2");
        CountDownLatch go = new CountDownLatch(1);
        boolean[] answered = { false };
        server.handle(500, 2, (s, p) -> {
            // The 5-second bound keeps the server thread from hanging if the test fails before
            // counting down.
            go.await(5, TimeUnit.SECONDS);
            answered[0] = true;
            return capital.handle(s, p);
        });
        try {
            open(4, CapitalQueryTabs.class);
            assertFalse(answered[0]);                                // the screen did not wait for the reply
            go.countDown();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("交易未登录或已超时，请重新登录", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        } finally {
            // Put back for later tests on the same server.
            server.handle(500, 2, capital);
        }
    }

    @Test
    public void holdingsListTwentyAPageAndPullForTheNext() throws Exception {
        logIn("02");
        // 21 holdings with codes 600901 to 600921, holding i having 100·i shares with 50·i
        // available.
        for (int i = 1; i <= 21; i++) {
            String code = String.format("6009%02d", i);
            account.holdings.put("1" + code, new Holding("1", account.secuids.get("1"), code, "股" + i, 100 * i, 50 * i));
        }
        // The first page holds 20 rows.
        ShareQuery list = list(3, ShareQuery.class, 20);
        assertEquals("6 0 0 9 0 1,股1,100,50,", cells(list, 0));
        ListView v = list.listView;
        // Pausing keeps the next-page request that the drag triggers from being dropped.
        userPause();
        touch(v, MotionEvent.ACTION_DOWN, 300);
        for (int y = 290; y > -2000; y -= 10) {                     // drag the list up to its end and on
            touch(v, MotionEvent.ACTION_MOVE, y);
        }
        touch(v, MotionEvent.ACTION_UP, -2000);
        // The next page replaces the list with the 21st holding alone: 2100 shares, 1050
        // available.
        waitFor(() -> list.items.size() == 1);
        assertEquals("6 0 0 9 2 1,股21,2100,1050,", cells(list, 0));
    }

    @Test
    public void todaysOrdersAndDealsShowSideStatusAndType() throws Exception {
        logIn("03");
        order(0, "600000", "浦发银行", "99.00", "100");             // at or above the price: fills
        order(0, "000002", "万科A", "1.00", "300");
        TradeRequestQuery orders = list(5, TradeRequestQuery.class, 2);
        // The filled order and the open one differ in status; the deals list holds only the filled
        // one.
        assertEquals("6 0 0 0 0 0,浦发银行,买入,已成", cells(orders, 0));
        assertEquals("0 0 0 0 0 2,万科A,买入,已报", cells(orders, 1));
        TradeCompleteQuery deals = list(6, TradeCompleteQuery.class, 1);
        assertEquals("6 0 0 0 0 0,浦发银行,买入,普通成交", cells(deals, 0));
    }

    @Test
    public void aTappedDealShowsAllItsFields() throws Exception {
        logIn("04");
        order(0, "600000", "浦发银行", "99.00", "200");
        TradeCompleteQuery deals = list(6, TradeCompleteQuery.class, 1);
        deals.listView.performItemClick(null, 1, 0);                 // list positions are one ahead
        DetailListActivity detail = Robolectric.buildActivity(DetailListActivity.class, next()).setup().get();
        ListView lines = list(detail);
        String all = "";
        // The detail lines are joined with "|" to check the order of the first four and that
        // quantity and order serial number are present while no market line is.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            all += lines.getAdapter().getItem(i) + "|";
        }
        assertTrue(all, all.startsWith("证券代码：600000|证券名称：浦发银行|买卖类别：买入|成交类型：普通成交|")
                && all.contains("|成交数量：200|") && all.contains("|委托序号：" + account.orders.get(0).sno + "|") && !all.contains("市场"));
    }
}
