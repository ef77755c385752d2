package com.lorvoza.androidblind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvoza.androidblind.ui.logon.LorvozaLogon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): runs the stand-in server, points the app at it, launches the launcher
 * under Robolectric and prints each screen's title and visible text until the app waits for the
 * user. Run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends StandInTestCase {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(LorvozaLogon.class).setup().get();
        String shown = "";
        // Time of the last change in the printed text; resetting it on each new print keeps the
        // loop alive while screens still load.
        long still = System.currentTimeMillis();
        while (System.currentTimeMillis() - still < 5000) {
            StringBuilder text = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
            collect(screen.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                text.append("-- dialog\n");
                collect(dialog.getWindow().getDecorView(), text);
            }
            if (!text.toString().equals(shown)) {
                shown = text.toString();
                System.out.print(shown);
                still = System.currentTimeMillis();
            }
            // An always-true condition makes waitFor idle the main looper for 20 ms once, so
            // queued replies and posts run before the next check.
            waitFor(() -> true);
            Thread.sleep(50);
            // getNextStartedActivity consumes the intent, so each started activity is built once;
            // the intent must name its component or getComponent is null.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
    }

    /**
     * Depth-first walk; isShown is checked first, so a hidden group is skipped together with all
     * its children.
     */
    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
