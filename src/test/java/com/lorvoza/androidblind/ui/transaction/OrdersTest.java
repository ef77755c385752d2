/*
 * Drives the buy, sell and cancel screens end to end under Robolectric against the in-process
 * trading server, checking both what the screens show and what the server's account recorded.
 * Every test first calls logIn, which sets the shared account and menu fields. The helpers then
 * chain: open clicks a trading-menu row and builds the activity from the next started intent, form
 * types a stock code and waits for the name lookup, confirm fills price and quantity and builds
 * the confirm screen, and answer reads and clicks the reply dialog. Pauses from
 * TradeQueriesTest.userPause sit between requests so none follows the previous one too closely.
 */
package com.lorvoza.androidblind.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.helper.WatchList;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.OrderFunctions.Holding;
import stubs.OrderFunctions.Order;
import stubs.RecordWriter;
import stubs.StandInServer;
import stubs.TradingFunctions;
import stubs.TradingFunctions.Account;

public class OrdersTest extends StandInTestCase {

    private final LorvozaApplication app = LorvozaApplication.getInstance();
    /**
     * Set by logIn; tests read its orders, holdings and cash in fen to check what the server
     * recorded.
     */
    private Account account;
    /**
     * The trading menu built by logIn; open clicks its rows, so logIn must run first.
     */
    private TransactionMenu menu;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next dialog shown after the given one: its text, then the button pressed. */
    private static String answer(Dialog after, int button) throws Exception {
        // Passing the previous dialog as after skips a dialog that is still the latest from an
        // earlier step, as the sell and risk tests need; with null, any showing dialog counts.
        waitFor(() -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because the button click dismisses the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        return message;
    }

    /** A customer, main-menu item 1 and the trade login: the trading menu. */
    private void logIn(String n) throws Exception {
        // Account number, password and phone all end in n, so each test passes a different n to
        // get its own account and main frame.
        logIn(n, server.trading.openAccount("8820" + n, "1111" + n));
    }

    private void logIn(String n, Account a) throws Exception {
        account = a;
        LorvozaMainFrame frame = mainFrame("139400000" + n);
        ListView main = (ListView) ((FrameLayout) frame.findViewById(R.id.MainContentView)).getChildAt(0);
        // Row 1 of the main menu starts the trade login that is built next.
        main.performItemClick(null, 1, 1);
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, next()).setup().get();
        ((EditText) login.findViewById(R.id.Account)).setText(account.fundid);
        ((EditText) login.findViewById(R.id.Pwd)).setText(account.password);
        login.findViewById(R.id.Btn0).performClick();
        // The login is sent asynchronously, so the test waits for the activity to finish before
        // handing its result back.
        waitFor(login::isFinishing);
        // Result code 1 is the login's success code; delivering it to the frame makes the frame
        // start the trading menu built on the next line.
        shadowOf(frame).receiveResult(started, 1, null);
        menu = Robolectric.buildActivity(TransactionMenu.class, next()).setup().get();
    }

    private <T extends Activity> T open(int position, Class<T> type) throws Exception {
        ListView l = (ListView) ((FrameLayout) menu.findViewById(R.id.MainContentView)).getChildAt(0);
        // Unlike TradeQueriesTest.open this does not pause; form and cancelList pause themselves
        // around the steps that send requests.
        l.performItemClick(null, position, position);
        return Robolectric.buildActivity(type, next()).setup().get();
    }

    /** Menu row 0 (buy) or 1 (sell), the code typed, the lookup in: the form. */
    private StockTrading form(int position, String code, String name) throws Exception {
        StockTrading form = open(position, StockTrading.class);
        EditText field = form.findViewById(R.id.StockCode);
        // The code lookup is a request, so it must not follow the last one too closely or it is
        // dropped.
        TradeQueriesTest.userPause();
        shadowOf(form).setCurrentFocus(field);                       // the user types into the code field
        field.setText(code);
        // The stock name filling in is the sign that the lookup reply arrived and the form holds
        // the looked-up price.
        waitFor(() -> text(form, R.id.StockName).equals(name));
        return form;
    }

    /** Price (null: the looked-up one) and quantity in, the trade button: the confirm screen. */
    private TradeConfirm confirm(StockTrading form, String price, String qty) throws Exception {
        if (price != null) {
            ((EditText) form.findViewById(R.id.Price)).setText(price);
        }
        ((EditText) form.findViewById(R.id.Number)).setText(qty);
        form.findViewById(R.id.TradeBtn).performClick();
        // Pausing here keeps the send from the confirm screen from being dropped as too soon after
        // the lookup.
        TradeQueriesTest.userPause();
        return Robolectric.buildActivity(TradeConfirm.class, next()).setup().get();
    }

    /** A whole order from the menu, sent from the confirm screen: the reply's text. */
    private String order(int position, String code, String name, String price, String qty) throws Exception {
        confirm(form(position, code, name), price, qty).findViewById(R.id.Btn0).performClick();
        // The first dialog after sending is the server's reply; it is read and closed with the
        // positive button.
        return answer(null, AlertDialog.BUTTON_POSITIVE);
    }

    private TradeCancel cancelList(int rows) throws Exception {
        TradeQueriesTest.userPause();
        // Menu row 2 opens the cancel list, which queries open orders; reaching the row count
        // means the reply arrived.
        TradeCancel list = open(2, TradeCancel.class);
        waitFor(() -> list.items.size() == rows);
        return list;
    }

    @Test
    public void buyLooksUpConfirmsSpeaksAndSends() throws Exception {
        logIn("01");
        // The watch list is obtained before ordering so the last step can wait on it for the
        // bought stock.
        WatchList.getInstance(app);
        StockTrading form = form(0, "600000", "浦发银行");
        String price = text(form, R.id.Price);
        // The displayed yuan price converted to fen, rounded to absorb floating-point error:
        // "8.50" gives 850.
        long fen = Math.round(Double.parseDouble(price) * 100);
        // The affordable quantity is cash in fen over price in fen, rounded down to whole
        // hundreds: 1,000,000 fen at 850 gives 1176, shown as "1100股".
        assertEquals(account.cash / fen / 100 * 100 + "股", text(form, R.id.AvailableNumValue));
        TradeConfirm confirm = confirm(form, null, "200");
        String summary = ((TextView) ((FrameLayout) confirm.findViewById(R.id.MainContentView)).getChildAt(0)).getText().toString();
        // The summary spells the code with spaces between its digits and ends each field with a
        // semicolon and CRLF.
        assertTrue(summary, summary.contains("委托：买入;\r\n证券名称：浦发银行;\r\n证券代码：6 0 0 0 0 0;\r\n委托价格：" + price
                + ";\r\n报价方式：限价委托;\r\n委托数量：200;"));
        // Each getNextStartedService call takes one started service off the queue, so the wait
        // keeps draining until one carries the summary as its text extra, showing the confirm
        // screen passed the summary to a started service.
        waitFor(() -> {
            Intent tts = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return tts != null && summary.equals(tts.getStringExtra("byhd_tts_text"));
        });
        confirm.findViewById(R.id.Btn0).performClick();
        String reply = answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("委托已提交,合同号为" + account.orders.get(0).sno, reply);
        Order o = account.orders.get(0);
        // The server keeps the price without its decimal point, so a two-decimal display such as
        // "8.50" must match "850".
        assertEquals("600000/200/" + price.replace(".", ""), o.code + "/" + o.qty + "/" + o.price);
        // The bought code shows up in the watch list only after the order is accepted.
        waitFor(() -> WatchList.getInstance(app).getStocks().toString().contains("600000.2"));
    }

    @Test
    public void aRefusedWatchListAddLeavesTheOrderAccepted() throws Exception {
        logIn("06");
        WatchList.getInstance(app);
        // The original handler of function 3710/3 is saved so the finally block can put it back
        // for the tests that follow.
        StandInServer.Handler add = TradeQueriesTest.handler("3710/3");
        boolean[] asked = { false };
        // The replacement records that the watch-list add was asked for and answers with an error
        // record.
        server.handle(3710, 3, (s, p) -> {
            asked[0] = true;
            return RecordWriter.error("自选股已满");
        });
        try {
            TradeConfirm confirm = confirm(form(0, "601318", "中国平安"), null, "100");
            confirm.findViewById(R.id.Btn0).performClick();
            assertTrue(answer(null, AlertDialog.BUTTON_POSITIVE).startsWith("委托已提交,合同号为"));
            // The progress indicator going away shows the confirm screen has finished handling the
            // refused add.
            waitFor(() -> asked[0] && confirm.findViewById(R.id.titleProgress).getVisibility() != View.VISIBLE);
            // The sleep and the empty wait give anything the refusal queued time to run before the
            // result code is read; it must still be 1, the accepted order's code.
            Thread.sleep(200);
            waitFor(() -> true);
            assertEquals(1, shadowOf(confirm).getResultCode());
        } finally {
            server.handle(3710, 3, add);
        }
    }

    @Test
    public void noOrderWithoutAShareholderAccountInTheStocksMarket() throws Exception {
        Account a = server.trading.openAccount("882007", "111107");
        a.secuids.remove(TradingFunctions.SHENZHEN);                // Shanghai only
        logIn("07", a);
        StockTrading form = form(0, "000002", "万科A");
        ((EditText) form.findViewById(R.id.Number)).setText("100");
        // The toast is checked right after the click with no wait, so the missing shareholder
        // account is caught before anything is sent.
        form.findViewById(R.id.TradeBtn).performClick();
        assertEquals("您没有该市场的股东帐号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void riskQuestionSendsAgainOnOkAndGoesBackOnCancel() throws Exception {
        logIn("02");
        TradeConfirm confirm = confirm(form(0, "600401", "*ST海润"), null, "100");
        confirm.findViewById(R.id.Btn0).performClick();
        // Cancelling the server's risk question closes the confirm screen with RESULT_CANCELED and
        // leaves no order on the account.
        assertTrue(answer(null, AlertDialog.BUTTON_NEGATIVE).startsWith("*ST海润为风险警示股票"));
        assertEquals("提示", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        assertTrue(account.orders.isEmpty());

        // A fresh form and confirm screen for the second round, this time answering the question
        // with OK.
        confirm = confirm(form(0, "600401", "*ST海润"), null, "100");
        confirm.findViewById(R.id.Btn0).performClick();
        TradeQueriesTest.userPause();
        // The first showing dialog is the risk question again; the one after it is the reply to
        // the order sent again.
        answer(null, AlertDialog.BUTTON_POSITIVE);
        Dialog question = ShadowDialog.getLatestDialog();
        String reply = answer(question, AlertDialog.BUTTON_POSITIVE);
        assertEquals("委托已提交,合同号为" + account.orders.get(0).sno, reply);
        assertEquals("600401", account.orders.get(0).code);
    }

    @Test
    public void sellOffersTheHoldingAndTheStandInRefusesMore() throws Exception {
        logIn("03");
        // A holding of 1000 shares with 500 available, keyed by "1" plus the code, the same "1"
        // the shareholder account is looked up by.
        Holding h = new Holding("1", account.secuids.get("1"), "600036", "招商银行", 1000, 500);
        account.holdings.put("1600036", h);
        StockTrading form = form(1, "600036", "招商银行");
        // The sell form offers the available quantity, not the whole holding.
        assertEquals("500股", text(form, R.id.AvailableNumValue));
        confirm(form, null, "600").findViewById(R.id.Btn0).performClick();
        // Asking to sell 600 with 500 available is refused with the sellable quantity in the
        // message, and no order is kept.
        assertEquals("可用股份不足，可卖数量为500股", answer(null, AlertDialog.BUTTON_POSITIVE));
        Dialog refused = ShadowDialog.getLatestDialog();
        // The same form is reused; answer skips the refusal dialog, which is still the latest.
        confirm(form, null, "300").findViewById(R.id.Btn0).performClick();
        String reply = answer(refused, AlertDialog.BUTTON_POSITIVE);
        assertEquals("委托已提交,合同号为" + account.orders.get(0).sno, reply);
        assertEquals("0S", account.orders.get(0).bsflag);
        // The accepted 300-share sell comes off the available quantity: 500 − 300 = 200.
        assertEquals(200, h.available);
    }

    @Test
    public void cancelOneCancelsTheTappedOrder() throws Exception {
        logIn("04");
        // Both orders are priced at 1.00, below the price, so they stay open and can be cancelled.
        order(0, "600000", "浦发银行", "1.00", "100");
        order(0, "000002", "万科A", "1.00", "300");
        TradeCancel list = cancelList(2);
        assertEquals("6 0 0 0 0 0,浦发银行,买入,已报,", TradeQueriesTest.cells(list, 0));
        list.listView.performItemClick(null, 2, 0);                  // list positions are one ahead
        // The detail intent is kept to hand its result back to the list at the end, while the
        // detail activity is built from a copy.
        Intent detailIntent = next();
        List<String> lines = detailIntent.getBundleExtra("extras").getStringArrayList("item");
        assertTrue(lines.toString(), lines.contains("证券名称：万科A") && lines.contains("委托数量：300")
                && lines.contains("委托序号：" + account.orders.get(1).sno));
        TradeCancelDetail detail = Robolectric.buildActivity(TradeCancelDetail.class, new Intent(detailIntent)).setup().get();
        detail.findViewById(R.id.btn_cancel).performClick();
        TradeConfirm confirm = Robolectric.buildActivity(TradeConfirm.class, next()).setup().get();
        TradeQueriesTest.userPause();
        confirm.findViewById(R.id.Btn0).performClick();
        assertEquals("撤单请求已提交!", answer(null, AlertDialog.BUTTON_POSITIVE));
        // Only the tapped order is cancelled, for its whole 300 shares.
        assertEquals(300, account.orders.get(1).cancelQty);
        assertEquals(0, account.orders.get(0).cancelQty);
        TradeQueriesTest.userPause();
        // Result code 1 from the detail makes the list query again, after which only the untouched
        // order is left.
        shadowOf(list).receiveResult(detailIntent, 1, null);
        waitFor(() -> list.items.size() == 1 && TradeQueriesTest.cells(list, 0).contains("浦发银行"));
    }

    @Test
    public void cancelAllCancelsTheShareholderAccountsOpenOrders() throws Exception {
        logIn("05");
        // Order 0 is on 000002 and the other two on 600 codes, so they fall under the shareholder
        // accounts of different markets.
        order(0, "000002", "万科A", "1.00", "100");
        order(0, "600000", "浦发银行", "1.00", "100");
        order(0, "600036", "招商银行", "1.00", "100");
        TradeCancel list = cancelList(3);
        TradeQueriesTest.userPause();
        list.cancelButton.performClick();
        // Cancel-all asks first; the positive button starts it.
        assertEquals("您确定全部撤单？", answer(null, AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !account.orders.get(1).open() && !account.orders.get(2).open());
        assertTrue(account.orders.get(0).open());                   // the other shareholder account's
    }
}
