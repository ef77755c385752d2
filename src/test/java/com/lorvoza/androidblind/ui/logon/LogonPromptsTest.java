/*
 * Drives the logon activity under Robolectric through three prompts it raises on its own: the tips
 * dialog a registered user must tap before the main menu, the toast on a first start, and the
 * no-network alert whose positive button opens the wireless settings. Each test seeds the settings
 * through startApp before the activity is built, because the logon reads them during setup. The
 * inherited waitFor and started field let a test poll the background work until a dialog, toast or
 * started activity appears.
 */
package com.lorvoza.androidblind.ui.logon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The logon's own prompts: the tips before the first entry, the first-start toast, no network. */
public class LogonPromptsTest extends StandInTestCase {

    /**
     * Writes keys 18 and 19 (phone and serial) and 31 (the tips flag) before setup() builds the
     * logon, so its onCreate already sees them; an empty phone and serial make the install look
     * unregistered.
     */
    private LorvozaLogon startApp(String phone, String serial, String tipsAccepted) {
        LorvozaApplication.getInstance().getSettings().setValue(18, phone);
        LorvozaApplication.getInstance().getSettings().setValue(19, serial);
        LorvozaApplication.getInstance().getSettings().setValue(31, tipsAccepted);
        return Robolectric.buildActivity(LorvozaLogon.class).setup().get();
    }

    private Intent nextScreen() throws Exception {
        // getNextStartedActivity consumes the intent it returns, so each call yields the following
        // start; the result is kept in the inherited started field.
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void registeredUserAcceptsTheTipsBeforeTheMainMenu() throws Exception {
        server.register("13900000011", "SERIAL11");
        // Tips flag "0" makes the tips dialog appear even though the phone and serial are
        // registered on the server.
        startApp("13900000011", "SERIAL11", "0");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.TextView01);
        assertEquals(server.texts.get("reg_tips"), tips.getText().toString());
        // The tap both records acceptance as "1" in key 31 and lets the logon go on to the main
        // frame, which the two asserts below check in that order.
        tips.performClick();
        assertEquals("1", LorvozaApplication.getInstance().getSettings().getValue(31));
        assertEquals(LorvozaMainFrame.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void firstStartSaysSo() throws Exception {
        // Key 3 at "0" together with an empty phone and serial is the state that makes the logon
        // show its first-logon toast.
        LorvozaApplication.getInstance().getSettings().setValue(3, "0");
        LorvozaLogon logon = startApp("", "", "1");
        waitFor(() -> ShadowToast.showedToast(logon.getString(R.string.first_logon_promot)));
    }

    @Test
    public void noNetworkOffersTheWirelessSettings() throws Exception {
        LorvozaLogon logon = startApp("", "", "1");
        ConnectivityManager cm = (ConnectivityManager) logon.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the connectivity change makes the logon's
        // receiver find no network and raise the alert checked by its fixed title.
        shadowOf(cm).setActiveNetworkInfo(null);
        logon.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有网络连接", shadowOf((AlertDialog) dialog).getTitle().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll keeps draining started intents until one carries the wireless-settings action,
        // so an unrelated earlier start does not end the wait.
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "android.settings.WIRELESS_SETTINGS".equals(started.getAction()));
    }
}
