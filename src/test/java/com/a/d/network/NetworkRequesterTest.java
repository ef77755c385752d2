package com.a.d.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.client.callback.DataHandler;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.StandInTestCase;

import stubs.RecordWriter;
import stubs.StandInServer;

/**
 * The test holds RequestQueue.lock around every call and empties the pending list before letting
 * go, so the queue thread never takes a task and nothing connects anywhere.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequesterTest {

    private NetworkRequester requester;
    /**
     * Each reply is recorded as "name isError tag text"; synchronized because replies in the
     * live-server test arrive on another thread while the test thread polls.
     */
    private final List<String> replies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Alias of the queue's own static list, so the tests see and edit exactly what the queue would
     * take.
     */
    private final List pending = RequestQueue.pending;

    @Before
    public void setUp() {
        StandInTestCase.pointAppAt(0);
        requester = new NetworkRequester(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the queue after each test so no queue state carries over into the next.
        RequestQueue.shutdown();
    }

    private interface Body { void run() throws Exception; }

    /**
     * Runs the body with the lock held and the list emptied both on entry and, through finally, on
     * exit, even when an assertion fails.
     */
    private void locked(Body body) throws Exception {
        synchronized (RequestQueue.lock) {
            pending.clear();
            try {
                body.run();
            } finally {
                pending.clear();
            }
        }
    }

    private DataHandler handler(String name) {
        // Reply bytes are decoded as UTF-16LE, which is how the busy message below reads back as
        // Chinese text.
        return (data, isError, tag) -> replies.add(name + " " + isError + " " + tag + " "
                + new String(data, StandardCharsets.UTF_16LE));
    }

    /**
     * Task with type byte 0 and tag 0; the two booleans are the done and reusable flags the
     * duplicate checks look at.
     */
    private static RequestTask task(String url, DataHandler cb, boolean done, boolean reusable) {
        return new RequestTask(url, (byte) 0, cb, 0, done, reusable);
    }

    private RequestTask at(int i) {
        return (RequestTask) pending.get(i);
    }

    /** Sends one request to an empty list; true when it was queued. */
    private boolean queued(String url, boolean reusable) {
        // Emptying the list first makes a size of exactly 1 mean this request was accepted, while
        // the rate limit still remembers earlier calls.
        pending.clear();
        requester.addToQueue(url, (byte) 0, handler(url), 0, false, reusable);
        return pending.size() == 1;
    }

    @Test
    public void fullQueueAnswersBusyAndKeepsTheRequestOut() throws Exception {
        locked(() -> {
            // Four waiting tasks plus the next request make five, the capacity this test expects.
            for (int i = 0; i < 4; i++) {
                pending.add(task("u" + i, handler("h" + i), false, false));
            }
            requester.addToQueue("u4", (byte) 0, handler("h4"), 4, false, false);
            assertEquals(5, pending.size());
            // The sixth request is refused: the list stays at five, and its callback at once gets
            // an error reply with its own tag 7 and the busy text, which also becomes the
            // requester's error message.
            requester.addToQueue("u5", (byte) 0, handler("h5"), 7, false, false);
            assertEquals(5, pending.size());
        });
        assertEquals(Collections.singletonList("h5 true 7 网络连接失败（网络繁忙）"), replies);
        assertEquals("网络连接失败（网络繁忙）", requester.getErrorMessage());
    }

    @Test
    public void sameCallbackOrSameReusableUrlDoesNotQueueTwice() throws Exception {
        DataHandler a = handler("a"), c = handler("c");
        locked(() -> {
            // A filler head so the task under test sits at index 1.
            pending.add(task("head", handler("head"), false, false));
            RequestTask waiting = task("u1", a, false, false);
            pending.add(waiting);
            // Same callback as an unfinished waiting task: the new request is dropped and the old
            // task object stays at index 1.
            requester.addToQueue("u2", (byte) 0, a, 0, false, false);
            assertEquals(2, pending.size());
            assertSame(waiting, at(1));

            // Once the waiting task is marked done, a request on the same callback leaves index 1
            // carrying the new URL u2.
            pending.set(1, task("u1", a, true, false));
            requester.addToQueue("u2", (byte) 0, a, 0, true, false);
            assertEquals("u2", at(1).getUrl());

            // A reusable request for a URL already waiting with another callback adds no entry;
            // the waiting task now holds the new callback c.
            pending.set(1, task("u3", handler("b"), false, true));
            requester.addToQueue("u3", (byte) 0, c, 0, false, true);
            assertEquals(2, pending.size());
            assertSame(c, at(1).getCallback());

            // index 0 is the task in progress: an equal request still queues behind it
            pending.remove(1);
            // After removing index 1 only the head is left, and a reusable request for head's URL
            // is appended behind it.
            requester.addToQueue("head", (byte) 0, handler("e"), 0, false, true);
            assertEquals(2, pending.size());

            // requests without a callback are never taken for one another
            requester.addToQueue("u4", (byte) 0, null, 0, false, false);
            requester.addToQueue("u5", (byte) 0, null, 0, false, false);
            assertEquals(4, pending.size());
        });
        // Dropped and merged requests give no error reply.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void fastNormalRequestsAreDroppedFromTheSixthUntilAPause() throws Exception {
        locked(() -> {
            for (int i = 0; i < 5; i++) {
                // Five normal requests in quick succession are all accepted.
                assertTrue("request " + i, queued("n" + i, false));
            }
            // The sixth in the same burst is dropped with no reply, as the empty replies list at
            // the end confirms.
            assertFalse(queued("n5", false));
            // After 550 ms without requests the limit lets a request through again.
            Thread.sleep(550);
            assertTrue(queued("n6", false));
        });
        assertTrue(replies.isEmpty());
    }

    @Test
    public void fastReusableRequestsAreDroppedFromTheFourth() throws Exception {
        locked(() -> {
            for (int i = 0; i < 3; i++) {
                // Reusable requests have a tighter limit: three are accepted and the fourth is
                // dropped silently.
                assertTrue("request " + i, queued("r" + i, true));
            }
            assertFalse(queued("r3", true));
        });
        assertTrue(replies.isEmpty());
    }

    /**
     * Polls every 20 ms for up to 500 rounds, about 10 s, then asserts the exact count, so a
     * surplus reply fails as well as a missing one.
     */
    private void waitForReplies(int n) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, replies.size());
    }

    @Test
    public void aTaskWithoutCallbackKeepsTheTasksBehindIt() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        server.handle(9, 1, (session, params) -> RecordWriter.error("ok"));
        StandInTestCase.pointAppAt(server.getPort());
        LorvozaApplication.getInstance().setSession(server.newSession("AbCdEfGh01234+/z", "1").id);
        try {
            // This first request goes through the real queue thread, with no lock held by the
            // test.
            requester.addToQueue("tc_mfuncno=9&tc_sfuncno=1", (byte) 0, handler("a"), 0, true, false);
            waitForReplies(1); // a connection is open now
            synchronized (RequestQueue.lock) {
                // Tasks are put straight into the list, one without a callback and then one with;
                // notifyAll wakes whatever waits on the lock.
                pending.add(task("tc_mfuncno=9&tc_sfuncno=1&n=1", null, true, false));
                pending.add(task("tc_mfuncno=9&tc_sfuncno=1&n=2", handler("b"), true, false));
                RequestQueue.lock.notifyAll();
            }
            // Two replies in all means b's reply arrived, so the callback-less task ahead of it
            // did not hold up the tasks behind it.
            waitForReplies(2);
            assertTrue(replies.get(1).startsWith("b false"));
        } finally {
            // Cleanup sits in finally so a failed assertion still stops the connection threads and
            // the server.
            ConnectionThread.stopAll();
            server.stop();
        }
    }

    @Test
    public void directConnectClearsTheSocksProxyOfAProxyConnect() throws Exception {
        // A loopback listening socket with a backlog of 1 gives connect a real endpoint to reach.
        try (ServerSocket local = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            StandInTestCase.pointAppAt(local.getLocalPort());
            // socksProxyHost is a JVM-wide system property; while set, later plain sockets are
            // routed through a SOCKS proxy.
            System.setProperty("socksProxyHost", "127.0.0.1"); // as a connect in proxy mode leaves it
            // The direct connect to the local socket must succeed, and afterwards the property is
            // gone.
            assertTrue(new Connection(RuntimeEnvironment.getApplication()).connect("127.0.0.1", 2, 2000));
            assertNull(System.getProperty("socksProxyHost"));
        } finally {
            // Cleared in finally so the property never leaks into other tests when connect fails.
            System.clearProperty("socksProxyHost");
        }
    }
}
