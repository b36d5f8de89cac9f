/*
 * Robolectric tests that post feedback through FeedbackSender to a local FeedbackServer, then
 * check both what the callbacks report and what the server stored. Before each test a server
 * starts on a free port and the sender's endpoint is pointed at it. Each callback appends a
 * "success …" or "failure …" line to a shared list. waitForResults idles the main looper until the
 * expected number of lines arrives. kept then looks up the form fields the server stored under a
 * given method name.
 */
package feedback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanviza.utils.StringTable;

import feedback.http.FeedbackPayload;
import feedback.http.ResponseCallback;
import feedback.send.FeedbackSender;

import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSendTest {
    private final Map<String, String> values = Collections.singletonMap("text", "The map is slow");
    /**
     * A copy-on-write list, so callbacks can append from any thread while the wait loop reads its
     * size without extra locking.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private FeedbackServer server;
    private FeedbackSender sender = new FeedbackSender();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and port() reads back the one actually bound,
        // so the endpoint always matches the running server.
        server = FeedbackServer.start(0);
        sender.endpoint = "http://127.0.0.1:" + server.port() + "/feedback";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ResponseCallback callback() {
        return new ResponseCallback() {
            public void onSuccess(String response) {
                results.add("success " + response);
            }
            public void onFailure(Throwable error) {
                results.add("failure " + error.getMessage());
            }
        };
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so callbacks posted to it can
     * run. The final assert needs the exact count, so both a timeout and an extra result fail the
     * test. For example, with count 2 and only one line after 10 s, it fails with expected 2 but
     * got 1.
     */
    private void waitForResults(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; results.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, results.size());
    }

    /**
     * Returns the fields of the first stored post whose method matches. If there is none, it
     * throws AssertionError so the test fails with a readable message rather than a
     * NullPointerException.
     */
    private Map<String, String> kept(String method) {
        for (FeedbackServer.Received received : server.received()) {
            if (received.method.equals(method)) {
                return received.fields;
            }
        }
        throw new AssertionError("nothing kept for " + method);
    }

    @Test
    public void sendsFeedbackWithScreenshotAndAnonymousFeedback() throws Exception {
        // Any bytes serve here; the check below compares them with what the server decodes from
        // Base64.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        sender.sendFeedback(new FeedbackPayload(values, png), callback());
        // The anonymous post carries a null screenshot, so the server must end up with no
        // screenshot field for that method.
        sender.sendAnonymousFeedback(new FeedbackPayload(values, null), callback());
        waitForResults(2);
        // The server answers "ok" to both known methods, so both callbacks give the same line and
        // arrival order does not matter.
        assertEquals(List.of("success ok", "success ok"), results);
        assertEquals("The map is slow", kept(StringTable.FIRST_TEXT).get("text"));
        // The screenshot travels in the form as Base64, so decoding the stored field must give
        // back the original bytes.
        assertArrayEquals(png, Base64.getDecoder().decode(kept(StringTable.FIRST_TEXT).get("screenshot")));
        assertEquals("The map is slow", kept(StringTable.SECOND_TEXT).get("text"));
        assertFalse(kept(StringTable.SECOND_TEXT).containsKey("screenshot"));
    }

    @Test
    public void anUnreachableEndpointReachesFailure() throws Exception {
        // The test relies on nothing listening on loopback port 1, so the connection fails and
        // onFailure must run.
        sender.endpoint = "http://127.0.0.1:1/feedback";
        sender.sendFeedback(new FeedbackPayload(values, null), callback());
        waitForResults(1);
        // The result line is also the assertion message, so a wrong outcome is printed.
        assertTrue(results.get(0), results.get(0).startsWith("failure"));
        // The request never reached the test server, so nothing was stored.
        assertTrue(server.received().isEmpty());
    }
}
