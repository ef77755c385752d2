/*
 * Covers the logon's routing once the settings hold a phone and serial. A registered pair logs on
 * silently into the main frame and fills the session; an empty pair goes to Register; an unknown
 * pair shows the server's refusal in an alert. An expired session is renewed while a queued
 * request waits and then gets its answer. startApp always marks the tips as accepted, so no tips
 * dialog interrupts these paths.
 */
package com.lorvoza.androidblind.ui.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.StandInTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LogonTest extends StandInTestCase {

    /**
     * Key 31 is fixed at "1" so the tips step is skipped; keys 18 and 19 carry the phone and
     * serial the logon sends.
     */
    private void startApp(String phone, String serial) throws Exception {
        LorvozaApplication.getInstance().getSettings().setValue(18, phone);
        LorvozaApplication.getInstance().getSettings().setValue(19, serial);
        LorvozaApplication.getInstance().getSettings().setValue(31, "1");
        Robolectric.buildActivity(LorvozaLogon.class).setup();
    }

    private Intent nextScreen() throws Exception {
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void registeredUserLogsOnSilentlyIntoTheMainMenu() throws Exception {
        server.register("13900000001", "SERIAL01");
        startApp("13900000001", "SERIAL01");
        assertEquals(LorvozaMainFrame.class.getName(), nextScreen().getComponent().getClassName());
        // A successful logon leaves a non-empty session string on the application.
        assertFalse(LorvozaApplication.getInstance().getSession().isEmpty());
    }

    @Test
    public void newInstallGoesToRegister() throws Exception {
        startApp("", "");
        assertEquals(Register.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void refusedLogonShowsTheServersMessage() throws Exception {
        // This phone was never registered on the server, so the logon is refused and the alert
        // shows the server's message naming the number.
        startApp("13900000002", "UNKNOWN");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号 13900000002 尚未注册", shadowOf((AlertDialog) dialog).getMessage().toString());
    }

    @Test
    public void expiredSessionIsRenewedAndThePendingRequestAnswered() throws Exception {
        server.register("13900000003", "SERIAL03");
        startApp("13900000003", "SERIAL03");
        // Waiting for the main frame makes sure the first logon is complete and its session exists
        // before it is expired.
        nextScreen();
        String first = LorvozaApplication.getInstance().getSession();
        // After expiry the server rejects the old session; the request queued below has to trigger
        // a fresh logon and then be answered.
        server.expireSessions();
        List<String> replies = new ArrayList<>();
        // An error reply is recorded as "error" rather than dropped, so a failure shows up in the
        // assertion instead of as a wait timeout.
        LorvozaApplication.getInstance().getConnection().addToQueue("tc_mfuncno=3501&tc_sfuncno=7&alias=reg_tips", (byte) 0,
                (data, isError, tag) -> {
                    RecordFile file = new RecordFile(data);
                    file.isAtEnd();
                    replies.add(isError ? "error" : file.getValueByName("content"));
                }, 0, true, false);
        waitFor(() -> !replies.isEmpty());
        assertEquals(server.texts.get("reg_tips"), replies.get(0));
        // The renewed logon must have produced a session different from the first.
        assertFalse(first.equals(LorvozaApplication.getInstance().getSession()));
    }
}
