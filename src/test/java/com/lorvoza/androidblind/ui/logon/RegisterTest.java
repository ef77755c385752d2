/*
 * Exercises the Register screen reached from a logon with no phone or serial: quick logon by an
 * SMS the app sends itself, a quick logon resumed from a saved series, manual entry of an
 * eleven-digit phone, the SMS-app button and the exit button. openRegister runs the logon and
 * builds Register from the intent the logon started. The screen's staged steps run on main-looper
 * delays, so waitLong advances the looper clock while real time passes, and tipsShown and status
 * inspect the loadingDialog field the screen keeps.
 */
package com.lorvoza.androidblind.ui.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;
import com.android.internal.telephony.ISms;
import com.lorvoza.androidblind.helper.NavHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.RegisterFunctions;
import stubs.StandInServer;

public class RegisterTest extends StandInTestCase {

    /** Launcher with no registration → Register, as the user sees it. */
    /** A fresh process: no reply held back by an earlier test's reset, and a phone that can send SMS. */
    @Before
    public void freshPhone() {
        // Registers a binder for the isms service so SmsManager has a backend when the screen
        // sends its text; the shadow SmsManager records what was sent.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    private Register openRegister() throws Exception {
        // An empty phone and serial make the logon start Register; that very intent builds
        // Register, so it receives whatever extras the logon put in.
        LorvozaApplication.getInstance().getSettings().setValue(18, "");
        LorvozaApplication.getInstance().getSettings().setValue(19, "");
        Robolectric.buildActivity(LorvozaLogon.class).setup();
        return (Register) Robolectric.buildActivity(Register.class, nextScreen()).setup().get();
    }

    private Intent nextScreen() throws Exception {
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    /** As waitFor, for the register's 2 s and 6 s steps: the looper clock runs ahead of real time. */
    private static void waitLong(BooleanSupplier done) throws InterruptedException {
        // A 20 s real-time limit; each round advances the looper by 250 ms of virtual time and
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String status(Dialog d) {
        return ((TextView) d.findViewById(R.id.TextViewStatus)).getText().toString();
    }

    /** Status 3: the status area hidden, the tips tappable. */
    private static boolean tipsShown(Register r) {
        // Visibility 8 is View.GONE, i.e. the status area is hidden.
        return r.loadingDialog != null && r.loadingDialog.isShowing()
                && r.loadingDialog.findViewById(R.id.LinearLayoutStatus).getVisibility() == 8;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void quickLogonBySmsRegistersThePhoneAndTheTipsLeadToTheMainMenu() throws Exception {
        Register r = openRegister();
        // Tapping TextView01 starts the quick logon, which sends the registration SMS carrying a
        // random series.
        r.findViewById(R.id.TextView01).performClick();
        waitFor(() -> sms().getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        // The sent text is "db z", then the screen's randSeries, then the SMS content from
        // NavHelper with its first four characters dropped.
        assertEquals("db z" + r.randSeries + NavHelper.loadSmsContent(r).substring(4), sent.getText());
        // Delivers the sent text to the server as if from 13911110001, so the server registers
        // that number and issues its serial.
        RegisterFunctions.deliverSms(server, "13911110001", sent.getDestinationAddress(), sent.getText());
        waitLong(() -> tipsShown(r));
        assertEquals("13911110001", LorvozaApplication.getInstance().getSettings().getValue(18));
        assertEquals(server.serials.get("13911110001"), LorvozaApplication.getInstance().getSettings().getValue(19));
        TextView tips = r.loadingDialog.findViewById(R.id.TextViewWarning);
        // Polled because the tips text may fill in after the dialog is already showing; it must
        // end with the server's reg_tips text.
        waitFor(() -> tips.getText().toString().endsWith(server.texts.get("reg_tips")));
        tips.performClick();
        assertEquals("1", LorvozaApplication.getInstance().getSettings().getValue(31));
        assertEquals(LorvozaMainFrame.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void quickLogonWithoutAnSmsShowsTheError() throws Exception {
        Register r = openRegister();
        TextView tip = r.findViewById(R.id.TextView01);
        tip.performClick();
        // With no SMS delivered, the quick logon gives up after its delayed steps, writes the
        // error into the same tip view and closes the loading dialog.
        waitLong(() -> tip.getText().toString().equals(r.getString(R.string.quick_logon_error)));
        assertFalse(r.loadingDialog.isShowing());
    }

    @Test
    public void pendingQuickLogonResumesWhenRegisterStarts() throws Exception {
        // The series is delivered before Register exists and saved in key 38, so Register resumes
        // the quick logon on start without any tap.
        String series = StandInServer.hashString("pending");
        RegisterFunctions.deliverSms(server, "13911110002", "55501", "db z" + series + "注册");
        LorvozaApplication.getInstance().getSettings().setValue(38, series);
        Register r = openRegister();
        waitLong(() -> tipsShown(r));
        assertEquals(server.serials.get("13911110002"), LorvozaApplication.getInstance().getSettings().getValue(19));
        // Key 38 is emptied once the serial has been stored.
        assertEquals("", LorvozaApplication.getInstance().getSettings().getValue(38));
    }

    @Test
    public void manualLogonNeedsElevenDigitsAndThenGetsTheSerial() throws Exception {
        Register r = openRegister();
        // Btn0 switches to the manual layout; visibility 0 is View.VISIBLE.
        r.findViewById(R.id.Btn0).performClick();
        waitLong(() -> r.findViewById(R.id.RelativeLayoutManual).getVisibility() == 0
                && r.findViewById(R.id.RelativeLayoutAuto).getVisibility() != 0);
        EditText phone = r.findViewById(R.id.PhoneNum);
        // Ten digits: the confirm is refused with a toast and nothing reaches the server, which
        // the missing serial for that number confirms below.
        phone.setText("1391111000");
        r.findViewById(R.id.RegConfirm).performClick();
        assertEquals(r.getString(R.string.wrong_phonenum), ShadowToast.getTextOfLatestToast());
        phone.setText("13911110003");
        r.findViewById(R.id.RegConfirm).performClick();
        waitFor(() -> r.loadingDialog != null && status(r.loadingDialog).equals("验证成功"));
        assertFalse(server.serials.containsKey("1391111000"));
        assertEquals("13911110003", LorvozaApplication.getInstance().getSettings().getValue(18));
        assertEquals(server.serials.get("13911110003"), LorvozaApplication.getInstance().getSettings().getValue(19));
        waitLong(() -> tipsShown(r));
        // Cancelling on the tips finishes Register instead of opening the main menu.
        r.loadingDialog.findViewById(R.id.BtnCancel).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void smsButtonOpensTheSmsAppWithTheRegistrationText() throws Exception {
        Register r = openRegister();
        String text = NavHelper.loadSmsContent(r);
        // RegTxt02 shows reg_txt_1 with "xx" replaced by the same SMS content that the button
        // below sends.
        assertEquals(r.getString(R.string.reg_txt_1).replace("xx", text),
                ((TextView) r.findViewById(R.id.RegTxt02)).getText().toString());
        r.findViewById(R.id.RegSMS).performClick();
        Intent sms = nextScreen();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The intent addresses the number through an smsto: URI and carries the content in the
        // sms_body extra.
        assertEquals("smsto:55501", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    @Test
    public void exitClosesEveryScreen() throws Exception {
        Register r = openRegister();
        // A second activity is open so the test proves Btn1 finishes more than Register itself.
        Activity other = Robolectric.buildActivity(LorvozaMainFrame.class).setup().get();
        r.findViewById(R.id.Btn1).performClick();
        waitFor(() -> r.isFinishing() && other.isFinishing());
    }
}
