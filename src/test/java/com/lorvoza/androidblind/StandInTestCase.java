package com.lorvoza.androidblind;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.a.d.network.ConnectionThread;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.RecordWriter;
import stubs.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server (stubs/): one server for the whole
 * run; before each test the app's settings 1 and 2 and its stored host list point at it alone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
    protected static StandInServer server;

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
}
