package com.lorvoza.androidblind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.a.d.network.ConnectionThread;
import com.lorvoza.androidblind.ui.logon.LorvozaLogon;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RecordWriter;
import stubs.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server (stubs/): one server for the whole
 * run; before each test the app's settings 1 and 2 and its stored host list point at it alone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
    protected static StandInServer server;
    /** The last activity the app started, as next() saw it. */
    protected static Intent started;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        pointAppAt(server.getPort());
    }

    /** What every run does before the app's first request: settings 1 and 2, and the sys.conf host list. */
    public static void pointAppAt(int port) {
        LorvozaApplication app = LorvozaApplication.getInstance();
        app.getSettings().setValue(1, "127.0.0.1");
        app.getSettings().setValue(2, String.valueOf(port));
        app.getDataStore().saveSysData(3, new RecordWriter("sys.conf").field("name", RecordWriter.ASCII)
                .field("value", RecordWriter.ASCII).row("iplist", "1^127.0.0.1#2^127.0.0.1#3^127.0.0.1").toBytes());
    }

    @After
    public void stopNetwork() {
        LorvozaApplication.getInstance().reset();
        ConnectionThread.stopAll();
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts. */
    protected static Intent next() throws InterruptedException {
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    /** A registered phone that has accepted the tips starts the app: the main menu it opens. */
    protected static LorvozaMainFrame mainFrame(String phone) throws InterruptedException {
        server.register(phone, "S" + phone);
        LorvozaApplication app = LorvozaApplication.getInstance();
        app.getSettings().setValue(18, phone);
        app.getSettings().setValue(19, "S" + phone);
        app.getSettings().setValue(31, "1");
        Robolectric.buildActivity(LorvozaLogon.class).setup();
        return Robolectric.buildActivity(LorvozaMainFrame.class, next()).setup().get();
    }

    /** The list a menu screen shows in its content frame. */
    protected static ListView list(Activity a) {
        return (ListView) ((FrameLayout) a.findViewById(R.id.MainContentView)).getChildAt(0);
    }

    /** A tap on a row of a list. */
    protected static void click(ListView l, int position) {
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }
}
