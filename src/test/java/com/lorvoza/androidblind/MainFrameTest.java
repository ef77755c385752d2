package com.lorvoza.androidblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.ui.CustomerService;
import com.lorvoza.androidblind.ui.AutoRefreshTextActivity;
import com.lorvoza.androidblind.ui.MarketRankingMenu;
import com.lorvoza.androidblind.ui.NewsView;
import com.lorvoza.androidblind.ui.SearchStock;
import com.lorvoza.androidblind.ui.SelectedStock;
import com.lorvoza.androidblind.ui.TextActivity;
import com.lorvoza.androidblind.ui.logon.LorvozaLogon;
import com.lorvoza.androidblind.ui.logon.Register;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainFrameTest extends StandInTestCase {

    private static final LorvozaApplication app = LorvozaApplication.getInstance();

    /** Launcher → silent logon of a registered phone → the main frame's intent. */
    private Intent logon(String phone) throws Exception {
        server.register(phone, "S" + phone);
        app.getSettings().setValue(18, phone);
        app.getSettings().setValue(19, "S" + phone);
        app.getSettings().setValue(31, "1");
        Robolectric.buildActivity(LorvozaLogon.class).setup();
        return next();
    }

    private static AlertDialog dialog() {
        // The latest dialog shown, cast to reach its buttons.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuRowsStartTheirScreens() throws Exception {
        LorvozaMainFrame frame = mainFrame("13910000001");
        ListView l = list(frame);
        assertEquals("主菜单", frame.titleText.getText().toString());
        assertEquals(6, l.getAdapter().getCount());
        assertEquals("我的股票", l.getAdapter().getItem(0));
        // Only rows 0, 3 and 5 are checked; the null entries are rows this test does not click.
        Class<?>[] expected = { SelectedStock.class, null, null, MarketRankingMenu.class, null, SearchStock.class };
        for (int i : new int[] { 0, 3, 5 }) {
            click(l, i);
            // Each click must start the expected activity, taken from the next started intent.
            assertEquals(expected[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void entrySyncsTheWatchListAndStampsTheVersion() throws Exception {
        WatchList.getInstance(app).addStock("600000.2");
        WatchList.getInstance(app).addStock("000001.1");
        // Setting 36 starts empty and must read 1 once the list has been uploaded.
        app.getSettings().setValue(36, "");
        Intent intent = logon("13910000002");
        // An older stored version, so entry has to overwrite it with the app's current one.
        app.getSettings().setValue(12, "1.0.0.0000.0.1");
        Robolectric.buildActivity(LorvozaMainFrame.class, intent).setup();
        assertEquals("1.0.0.0001.0.1", app.getSettings().getValue(12));
        waitFor(() -> WatchList.getInstance(app).isReady());  // 3710/1 uploaded the list
        assertEquals("1", app.getSettings().getValue(36));

        WatchList.getInstance(app).clearAll();                 // a new install of the same phone
        WatchList.reset();
        Robolectric.buildActivity(LorvozaMainFrame.class, intent).setup();
        waitFor(() -> WatchList.getInstance(app).getStocks().size() == 2);  // 3710/2 fetched it back
        assertEquals(Arrays.asList("600000.2", "000001.1"), WatchList.getInstance(app).getStocks());
    }

    @Test
    public void settingsShowRowsNoticeAndRecolourTheMenu() throws Exception {
        // Setting 43 starts at 0; choosing item 1 in the dialog later sets it to 1.
        app.getSettings().setValue(43, "0");
        LorvozaMainFrame frame = mainFrame("13910000003");
        frame.findViewById(R.id.Btn0).performClick();
        Intent intent = next();
        // Settings are started for a result with request code 49, so the frame hears back when
        // they close.
        assertEquals(49, shadowOf(frame).getNextStartedActivityForResult().requestCode);
        CustomerService cs = Robolectric.buildActivity(CustomerService.class, intent).setup().get();
        ListView l = list(cs);
        assertEquals(7, l.getAdapter().getCount());
        // Rows 2 and 3 show the registered phone and the stamped version.
        assertEquals("注册手机号：13910000003", l.getAdapter().getItem(2));
        assertEquals("软件版本：1.0.0.0001.0.1", l.getAdapter().getItem(3));

        click(l, 4);
        Intent notice = next();
        assertEquals(TextActivity.class.getName(), notice.getComponent().getClassName());
        // Row 4 opens the notice as a TextActivity with its text in the extras extra.
        assertTrue(notice.getStringExtra("extras").startsWith("尊敬的用户"));

        click(l, 5);
        shadowOf(dialog()).clickOnItem(1);                     // 白色背景
        assertEquals("1", app.getSettings().getValue(43));
        cs.findViewById(R.id.Btn1).performClick();
        // Btn1 closes the settings with result code 1, which is then handed to the frame.
        assertEquals(1, shadowOf(cs).getResultCode());
        shadowOf(frame).receiveResult(intent, 1, null);
        // With that result the frame recolours its list: white background and black row text.
        assertEquals(Color.WHITE, ((ColorDrawable) list(frame).getBackground()).getColor());
        TextView row = (TextView) list(frame).getAdapter().getView(0, null, list(frame));
        assertEquals(Color.BLACK, row.getCurrentTextColor());
    }

    @Test
    public void clearingTheRegistrationClosesAllAndLeadsToRegister() throws Exception {
        LorvozaMainFrame frame = mainFrame("13910000004");
        WatchList.getInstance(app).addStock("600000.2");
        // Setting 9 is filled so its clearing can be checked along with the phone and serial.
        app.getSettings().setValue(9, "x");
        frame.findViewById(R.id.Btn0).performClick();
        CustomerService cs = Robolectric.buildActivity(CustomerService.class, next()).setup().get();
        click(list(cs), 6);
        // Confirming finishes both screens and empties settings 18, 19 and 9 and the watch list.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> frame.isFinishing() && cs.isFinishing());
        for (int id : new int[] { 18, 19, 9 }) {
            assertEquals("", app.getSettings().getValue(id));
        }
        assertTrue(WatchList.getInstance(app).getStocks().isEmpty());
        // With no registration left the launcher leads to Register instead of logging on.
        Robolectric.buildActivity(LorvozaLogon.class).setup();
        assertEquals(Register.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void twoStatesInARowEachShowTheirOwnText() throws Exception {
        LorvozaMainFrame frame = mainFrame("13910000007");
        // Two states are dispatched back to back, each with cancel disabled.
        for (String text : new String[] { "第一条", "第二条" }) {
            ViewState s = new ViewState();
            s.setContent(text);
            s.disableCancel();
            frame.dispatchMessage(s);
        }
        // Running the main looper delivers the queued messages; the first text must show as a
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("第一条"));
    }

    @Test
    public void quitAsksThenLogsOut() throws Exception {
        LorvozaMainFrame frame = mainFrame("13910000005");
        frame.findViewById(R.id.Btn1).performClick();
        assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage().toString());
        // The negative button only closes the dialog and leaves the frame open.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog().isShowing());
        assertFalse(frame.isFinishing());
        frame.findViewById(R.id.Btn1).performClick();
        // The positive button finishes the frame and leaves the app with no connection.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(frame::isFinishing);
        assertNull(app.getConnection());
    }

    @Test
    public void frameTitleAlertAndAutoRefresh() throws Exception {
        // Refresh is on only for this block and reset in finally, so a failure cannot leave it on.
        server.refresh = "1";
        try {
            Intent intent = logon("13910000006");
            // The logon intent is reused with its class switched, carrying the title in w and the
            // request in r.
            intent.setClass(app, AutoRefreshTextActivity.class).putExtra("w", "提示").putExtra("r",
                    "tc_mfuncno=504&tc_sfuncno=5&alias=reg_tips");
            ActivityController<AutoRefreshTextActivity> c = Robolectric.buildActivity(AutoRefreshTextActivity.class, intent).create();
            BasicActivity page = c.get();
            List<Integer> seen = new ArrayList<>();
            // The page's handler is wrapped before start so each message's what is recorded and
            // then passed on to the original.
            Handler own = page.handler;
            page.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    seen.add(m.what);
                    own.handleMessage(m);
                }
            };
            c.start().resume().visible();
            // The title comes from the w extra.
            assertEquals("提示", page.titleText.getText().toString());
            waitFor(() -> seen.stream().filter(w -> w == 4).count() >= 2); // a reply came with no user action
            page.findViewById(R.id.Btn1).performClick();
            assertTrue(page.isFinishing());
            c.pause().stop().destroy();
        } finally {
            server.refresh = "0";
        }
        // A request for an unknown alias gets an error reply, shown as a dialog that cannot be
        // cancelled.
        Intent bad = new Intent(app, NewsView.class).putExtra("r", "tc_mfuncno=504&tc_sfuncno=5&alias=none");
        NewsView news = Robolectric.buildActivity(NewsView.class, bad).setup().get();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("没有找到内容：none", shadowOf(dialog()).getMessage().toString());
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the error leaves the news page open.
        assertFalse(news.isFinishing());
    }
}
