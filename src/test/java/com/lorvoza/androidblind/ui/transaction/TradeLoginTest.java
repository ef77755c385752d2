/*
 * Checks the trade login, the trading menu it opens, password change and leaving trading, going
 * through the main frame as a user would. submit builds a TradeLogin from an intent, picks the
 * account-type row, fills account and password and presses the button. logIn wraps it: it clicks a
 * main-menu row, checks the request code, passes the login's result back to the frame and returns
 * the intent the frame starts next. tradingMenu opens an account on the server, keeps the main
 * frame in the frame field and logs in through row 1, so later steps can reuse both.
 */
package com.lorvoza.androidblind.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TradingFunctions;

public class TradeLoginTest extends StandInTestCase {

    private final LorvozaApplication app = LorvozaApplication.getInstance();
    private LorvozaMainFrame frame;

    /**
     * Null until some dialog has been shown.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the login form (type row, account, password) and presses the left button. */
    private static TradeLogin submit(Intent intent, int type, String account, String password) {
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, intent).setup().get();
        // Row 0 logs in with the fund account number; the last test uses row 2 with a shareholder
        // account number.
        login.accountTypeSpinner.setSelection(type);
        fill(login, R.id.Account, account);
        fill(login, R.id.Pwd, password);
        login.findViewById(R.id.Btn0).performClick();
        return login;
    }

    /** Main-menu item → the trade login (request code) → the menu the item names. */
    private Intent logIn(LorvozaMainFrame frame, int item, int type, String account, String password) throws Exception {
        click(list(frame), item);
        Intent intent = next();
        assertEquals(TradeLogin.class.getName(), intent.getComponent().getClassName());
        // The request code comes from the same start that next returned; row 1 must use 50 and the
        // others 51.
        int requestCode = shadowOf(frame).getNextStartedActivityForResult().requestCode;
        TradeLogin login = submit(intent, type, account, password);
        waitFor(login::isFinishing);
        // Result code 1 marks a successful login, and the frame is handed that same code.
        assertEquals(1, shadowOf(login).getResultCode());
        shadowOf(frame).receiveResult(intent, 1, null);
        assertEquals(item == 1 ? 50 : 51, requestCode);
        // What the frame starts once it has the login's result: the menu for the clicked row.
        return next();
    }

    private TransactionMenu tradingMenu(String phone, String account, String password) throws Exception {
        // The account must exist on the server before the login can succeed.
        server.trading.openAccount(account, password);
        frame = mainFrame(phone);
        Intent menu = logIn(frame, 1, 0, account, password);
        assertEquals(TransactionMenu.class.getName(), menu.getComponent().getClassName());
        return Robolectric.buildActivity(TransactionMenu.class, menu).setup().get();
    }

    @Test
    public void loginKeepsTheAccountsAndOpensTheTradingMenu() throws Exception {
        tradingMenu("13920000001", "880001", "111111");
        // After login the settings keep the account in slot 9 and a type value in slot 8, and
        // accountName carries an authid part.
        assertEquals("交易登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("880001", app.getSettings().getValue(9));
        assertEquals("Z", app.getSettings().getValue(8));
        assertTrue(app.accountName.contains("&authid="));
        app.getFundAccount().seek(0);
        assertEquals("880001", app.getFundAccount().getStringValueByName("fundid"));
        assertEquals(2, app.getShareholderAccounts().getRowCount());   // a shareholder account per market
        // Row 1 is read to show the second shareholder row is tied to the same fund account.
        app.getShareholderAccounts().seek(1);
        assertEquals("880001", app.getShareholderAccounts().getStringValueByName("fundid"));
    }

    @Test
    public void emptyFieldsAskAndAWrongPasswordShowsTheServersText() throws Exception {
        server.trading.openAccount("880002", "222222");
        mainFrame("13920000002");
        Intent intent = new Intent(app, TradeLogin.class);
        // An empty password gets a toast; the empty wait lets queued work run before the checks.
        TradeLogin login = submit(intent, 0, "880002", "");
        waitFor(() -> true);
        assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.titleProgress).getVisibility() == View.VISIBLE); // nothing sent

        // A wrong password is sent, the server's message is shown in a dialog, and the login stays
        // open for another try.
        login = submit(intent, 0, "880002", "999999");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("交易密码错误", shadowOf(dialog()).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tradingMenuRoutesEachRow() throws Exception {
        TransactionMenu menu = tradingMenu("13920000003", "880003", "333333");
        ListView l = list(menu);
        // Nine rows: the eight checked in the loop open activities, and the last, which leaves
        // trading, is checked by its text alone.
        assertEquals(9, l.getAdapter().getCount());
        String[] texts = { "买入", "卖出", "撤单", "股份查询", "资金查询", "当日委托", "当日成交", "修改密码" };
        Class<?>[] classes = { StockTrading.class, StockTrading.class, TradeCancel.class, ShareQuery.class,
                CapitalQueryTabs.class, TradeRequestQuery.class, TradeCompleteQuery.class, ChangePassword.class };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], l.getAdapter().getItem(i));
            click(l, i);
            Intent intent = next();
            assertEquals(classes[i].getName(), intent.getComponent().getClassName());
            // Rows 0 and 1 open the same StockTrading and are told apart by an int extra, 1 for
            // the first row and 2 for the second.
            if (i < 2) {
                assertEquals(i + 1, intent.getIntExtra("extras", 0));
            }
        }
        assertEquals("退出交易", l.getAdapter().getItem(8));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        TransactionMenu menu = tradingMenu("13920000004", "880004", "444444");
        click(list(menu), 7);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, next()).setup().get();
        // The new password holds & and =, the separators seen in accountName, and must still
        // arrive unchanged.
        fill(change, R.id.NewPwd, "55&5=5");
        change.findViewById(R.id.Btn0).performClick();
        // With only the new password filled in, the old one is asked for first; a mismatched
        // confirmation is refused next.
        assertEquals("请输入原密码！", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.Pwd, "444444");
        fill(change, R.id.ConfirmNewPwd, "555556");
        change.findViewById(R.id.Btn0).performClick();
        assertEquals("确认密码与新密码不符！", ShadowToast.getTextOfLatestToast());
        // The session string is saved to compare after the change.
        String session = app.accountName;
        fill(change, R.id.ConfirmNewPwd, "55&5=5");
        change.findViewById(R.id.Btn0).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("修改成功!", shadowOf(dialog()).getMessage().toString());
        assertEquals("55&5=5", app.token);
        assertEquals("55&5=5", server.trading.accounts.get("880004").password);
        // Only the authid part of accountName changes; the rest stays as before.
        assertNotEquals(session, app.accountName);
        assertEquals(session.replaceAll("authid=\\w+", ""), app.accountName.replaceAll("authid=\\w+", ""));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(change::isFinishing);

        // Logging in again with the old password fails, showing the server now holds the new one.
        submit(new Intent(app, TradeLogin.class), 0, "880004", "444444");
        waitFor(() -> dialog().isShowing());
        assertEquals("交易密码错误", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void leavingTradingForgetsTheAccountAndAsksAgain() throws Exception {
        TransactionMenu menu = tradingMenu("13920000005", "880005", "666666");
        // Kept to check that leaving trading does not replace the connection.
        Object connection = app.getConnection();
        click(list(menu), 8);
        assertEquals("您确定退出交易？", shadowOf(dialog()).getMessage().toString());
        // Confirming the exit clears the pending tasks, the token and the pending titles but keeps
        // the same connection object.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(menu::isFinishing);
        assertFalse(app.hasPendingTasks());
        assertEquals("", app.token);
        assertTrue(app.pendingTitles.isEmpty());
        assertSame(connection, app.getConnection());

        // The bank route logs in with the Shanghai shareholder account number instead of the fund
        // account, on type row 2, through the frame kept by tradingMenu.
        String secuid = server.trading.accounts.get("880005").secuids.get(TradingFunctions.SHANGHAI);
        Intent bank = logIn(frame, 2, 2, secuid, "666666");                 // 上海A股帐号
        assertEquals(BankTransferMenu.class.getName(), bank.getComponent().getClassName());
        // Slot 8 of the settings changes to "1" for this login.
        assertEquals("1", app.getSettings().getValue(8));
    }
}
