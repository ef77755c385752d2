/*
 * Walks a trading customer through the bank-transfer screens. menu creates an account and one bank
 * on the server, logs on through the main frame and TradeLogin, and opens BankTransferMenu; open
 * then builds each row's screen from the intent the menu fired. transfer fills a form, passes the
 * confirm screen, checks the text it speaks and returns the reply dialog's text, and lastRecord
 * reads the newest row of the transfer records and its detail. Server balances are in cents, so
 * the asserts check money movement directly on account.cash and bank.balance.
 */
package com.lorvoza.androidblind.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.ui.DetailListActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BankFunctions.Bank;
import stubs.RecordWriter;
import stubs.StandInServer;
import stubs.TradingFunctions.Account;

public class BankTransferTest extends StandInTestCase {

    /**
     * Application singleton; one test sets its keyBytes directly.
     */
    private final LorvozaApplication app = LorvozaApplication.getInstance();
    /**
     * Set by menu for each test, so the server-side cash and balance can be read after the screens
     * act.
     */
    private Account account;
    private Bank bank;

    private static AlertDialog shownDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown dialog's text; then its OK, as the user reads and closes it. */
    private static String message() throws Exception {
        AlertDialog dialog = shownDialog();
        String text = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return text;
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A customer with one bank (bank password 123456, fund password asked), main-menu item 2, the trade login: the menu. */
    private BankTransferMenu menu(String n) throws Exception {
        // Account and phone numbers are built from n so each test gets its own customer; the bank
        // starts at 100000 cents (1000.00) with password 123456.
        account = server.trading.openAccount("8810" + n, "1111" + n);
        bank = server.banks.openBank(account, "01", "工商银行", "123456", false, 100000);
        LorvozaMainFrame frame = mainFrame("139300000" + n);
        // Main-menu row 2 asks for a trade login; its start intent builds TradeLogin.
        click(list(frame), 2);
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, next()).setup().get();
        fill(login, R.id.Account, account.fundid);
        fill(login, R.id.Pwd, account.password);
        login.findViewById(R.id.Btn0).performClick();
        waitFor(login::isFinishing);
        // After the login finishes, result code 1 is fed back to the frame for the login intent,
        // which makes the frame start the transfer menu.
        shadowOf(frame).receiveResult(started, 1, null);
        return Robolectric.buildActivity(BankTransferMenu.class, next()).setup().get();
    }

    private <T extends Activity> T open(BankTransferMenu menu, int position, Class<T> type) throws Exception {
        // The started intent's class is checked before building, so a routing mistake fails here
        // with a clear message.
        click(list(menu), position);
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The transfer form once its bank list is in. */
    private BankTransfer form(BankTransferMenu menu, int position) throws Exception {
        BankTransfer form = open(menu, position, BankTransfer.class);
        Spinner banks = form.findViewById(R.id.Bank);
        // The bank list arrives by a server request, so the spinner is polled until it has an
        // entry.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0);
        assertEquals("工商银行", banks.getSelectedItem());
        return form;
    }

    /** Amount (and password) in, left button, the confirm screen's left button: the reply's text. */
    private String transfer(BankTransfer form, String password, String amount, String summary) throws Exception {
        // A null password leaves the field untouched, for the direction where the password row is
        // hidden.
        if (password != null) {
            fill(form, R.id.BankPwd, password);
        }
        fill(form, R.id.Amount, amount);
        form.findViewById(R.id.Btn0).performClick();
        Intent intent = next();
        assertEquals(TransactionConfirm.class.getName(), intent.getComponent().getClassName());
        TransactionConfirm confirm = Robolectric.buildActivity(TransactionConfirm.class, intent).setup().get();
        // The confirm text is the first child of MainContentView; it must list the summary, amount
        // and currency, each followed by a semicolon and CRLF.
        String text = ((android.widget.TextView) ((FrameLayout) confirm.findViewById(R.id.MainContentView)).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains(summary + ";\r\n金额：" + amount + ";\r\n币种：人民币;"));
        Intent[] said = new Intent[1];
        // The confirm screen also starts a speech service whose byhd_tts_text extra must equal the
        // text shown.
        waitFor(() -> (said[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(text, said[0].getStringExtra("byhd_tts_text"));
        confirm.findViewById(R.id.Btn0).performClick();
        return message();
    }

    @Test
    public void menuRoutesEachRow() throws Exception {
        BankTransferMenu menu = menu("01");
        ListView l = list(menu);
        // Four rows; only the two transfer rows pass an extra t of position plus one, 1 or 2,
        // which separates the two directions on the same form.
        assertEquals(4, l.getAdapter().getCount());
        String[] texts = { "银行转证券", "证券转银行", "银行余额查询", "转帐查询" };
        Class<?>[] classes = { BankTransfer.class, BankTransfer.class, BankBalanceQuery.class, TransactionQuery.class };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], l.getAdapter().getItem(i));
            click(l, i);
            Intent intent = next();
            assertEquals(classes[i].getName(), intent.getComponent().getClassName());
            if (i < 2) {
                assertEquals(i + 1, intent.getIntExtra("t", 0));
            }
        }
    }

    @Test
    public void transfersMoveMoneyBothWays() throws Exception {
        BankTransferMenu menu = menu("02");
        long cash = account.cash;
        BankTransfer in = form(menu, 0);
        assertEquals(View.VISIBLE, in.findViewById(R.id.LinearLayout03).getVisibility());   // bank password
        // An empty amount and "12a" are both rejected with the same toast before any confirm
        // screen opens.
        in.findViewById(R.id.Btn0).performClick();
        assertEquals("请输入正确的转帐金额", ShadowToast.getTextOfLatestToast());
        fill(in, R.id.Amount, "12a");
        in.findViewById(R.id.Btn0).performClick();
        assertEquals("请输入正确的转帐金额", ShadowToast.getTextOfLatestToast());
        // 300.00 in: bank 100000 − 30000 = 70000 cents, cash up by 30000.
        assertEquals("转帐请求已提交", transfer(in, "123456", "300", "银行转资金帐号：转出银行-工商银行"));
        assertEquals(70000, bank.balance);
        assertEquals(cash + 30000, account.cash);

        BankTransfer out = form(menu, 1);
        // The outward form hides the password row once its settings arrive, so no password is
        // passed.
        waitFor(() -> out.findViewById(R.id.LinearLayout03).getVisibility() == View.GONE);  // no fund password
        assertEquals("转帐请求已提交", transfer(out, null, "100.5", "资金帐号转银行：转入银行-工商银行"));
        // 100.5 out: bank 70000 + 10050 = 80050 cents; cash net +30000 − 10050 = +19950.
        assertEquals(80050, bank.balance);
        assertEquals(cash + 19950, account.cash);
    }

    /** The row's cells in the transfer records, and the lines of its detail. */
    private String[] lastRecord(BankTransferMenu menu) throws Exception {
        TransactionQuery query = open(menu, 3, TransactionQuery.class);
        waitFor(() -> !query.items.isEmpty());
        StringBuilder cells = new StringBuilder();
        // Each row is a list of cell maps; their text values are concatenated in order into the
        // string asserted below.
        for (Object cell : (List) query.items.get(query.items.size() - 1)) {
            cells.append(((Map) cell).get("text"));
        }
        query.listView.performItemClick(null, query.items.size(), 0);   // list positions are one ahead
        Intent detail = next();
        assertEquals(DetailListActivity.class.getName(), detail.getComponent().getClassName());
        // Returns the concatenated cells and the detail's item list as printed by
        // ArrayList.toString.
        return new String[] { cells.toString(), detail.getBundleExtra("extras").getStringArrayList("item").toString() };
    }

    @Test
    public void withoutABankSubmitStaysOnTheForm() throws Exception {
        BankTransferMenu menu = menu("07");
        app.keyBytes = new RecordWriter("banks").field("banktrantype", RecordWriter.ASCII).toBytes();  // an account's empty bank list
        BankTransfer form = open(menu, 0, BankTransfer.class);
        assertEquals("该帐户未开通转帐银行，不能转帐", message());
        fill(form, R.id.Amount, "100");
        form.findViewById(R.id.Btn0).performClick();
        // Nothing was started: with no bank the submit keeps the user on the form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void balanceRequestGivesItsSerialAndTheBalanceIsInTheRecords() throws Exception {
        BankTransferMenu menu = menu("04");
        BankBalanceQuery query = open(menu, 2, BankBalanceQuery.class);
        waitFor(() -> query.findViewById(R.id.LinearLayout03).getVisibility() == View.VISIBLE);  // bank password
        fill(query, R.id.BankPwd, "123456");
        query.findViewById(R.id.Btn0).performClick();
        String text = message();
        // The reply names a numeric serial; its digits are then looked up in the record's detail.
        assertTrue(text, text.matches("流水号为\\d+ 请到转帐查询功能查询"));
        String[] record = lastRecord(menu);
        // A balance query is recorded with amount 0.00, and its detail shows the bank's 100000
        // cents as 1000.00.
        assertEquals("工商银行,,查询银行余额,0.00,", record[0]);
        assertTrue(record[1], record[1].contains("流水号：" + text.replaceAll("\\D", "")));
        assertTrue(record[1], record[1].contains("银行余额：1000.00"));
    }

    @Test
    public void recordsListEachTransfer() throws Exception {
        BankTransferMenu menu = menu("05");
        transfer(form(menu, 0), "123456", "250", "转出银行-工商银行");
        String[] record = lastRecord(menu);
        assertEquals("工商银行,,银行转证券,250.00,", record[0]);
        assertTrue(record[1], record[1].contains("转帐金额：250.00"));
    }

    @Test
    public void serverDefinedTransferSendsItsUrl() throws Exception {
        menu("06");
        // Query string 21 from NavHelper plus the transfer fields; this transfer of 40 raises the
        // bank balance by 4000 cents, to 104000.
        String url = NavHelper.buildQueryString(21) + "&moneytype=0&bankcode=01&banktrantype=2&tranamt=40";
        Intent intent = NavHelper.buildIntent("transfer_confirm", 0, "转帐确认", url, app);
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, intent).setup().get();
        confirm.findViewById(R.id.Btn0).performClick();
        assertEquals("转帐已提交，请在帐户资金中查询！", message());
        assertEquals(104000, bank.balance);
        // The normal 500/21 handler is saved and put back in finally, so later tests get the usual
        // transfer again.
        StandInServer.Handler transfer = TradeQueriesTest.handler("500/21");
        server.handle(500, 21, (s, p) -> new RecordWriter("sno").field("sno", RecordWriter.ASCII).toBytes());  // taken, no row
        try {
            // The same intent on a new confirm screen: a reply with no row still yields the same
            // message.
            Robolectric.buildActivity(TransferConfirm.class, intent).setup().get().findViewById(R.id.Btn0).performClick();
            assertEquals("转帐已提交，请在帐户资金中查询！", message());
        } finally {
            server.handle(500, 21, transfer);
        }
    }
}
