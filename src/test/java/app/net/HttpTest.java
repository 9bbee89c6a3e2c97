/*
 * Tests HttpUtil's blocking get and post helpers and HttpClient.postForm against an in-process
 * HttpServer on the loopback address, plus a port where nothing listens. postForm callbacks are
 * recorded as strings in calls, with each success or error tagged by whether it ran on the main
 * looper, and post() waits for "finish" by pumping that looper. The expected lists fix both the
 * order start, then success or error, then finish, and the thread that delivers results.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Target type for the JSON that "/json" returns; the field name matches the "body" key.
     */
    public static class Reply {
        String body;
    }

    private HttpServer server;
    private String base;
    private final List<String> calls = new ArrayList<>();

    // "/echo" answers "method|query|body", "/json" answers {"body": body}, anything else 404.
    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port; base reads it back after the server starts.
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // Any path other than "/echo" gets the JSON body, even on a 404, so only the status
            // tells them apart.
            String out = path.equals("/echo")
                    ? exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|" + body
                    : "{\"body\":\"" + body + "\"}";
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/echo") || path.equals("/json") ? 200 : 404, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String refusedUrl() throws Exception {
        // Binding and closing at once leaves a port that nothing listens on, so a connection to it
        // is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/echo";
    }

    private <T> void post(String url, ResultCallback<T> callback) throws InterruptedException {
        // Every call posts the single form field a=1.
        HttpClient.getInstance().postForm(url, Collections.singletonMap("a", "1"), callback, null);
        assertEquals("start", calls.get(0)); // on the caller's thread, before the call is queued
        // Each round runs queued main-thread callbacks and sleeps 20 ms, waiting about 10 s at
        // most.
        for (int i = 0; i < 500 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Abstract so each test supplies onSuccess for its own result type.
     */
    private abstract class Recorder<T> extends ResultCallback<T> {
        @Override
        public void onStart(Request request) {
            calls.add("start");
        }

        @Override
        public void onError(Call call, Exception e) {
            calls.add("error " + e.getClass().getSimpleName() + " " + main());
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        String main() {
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
        }
    }

    @Test
    public void httpUtilGetsAndPostsOverLoopback() {
        // The space is form-encoded as "+", and the answer ends with a line break the server did
        // not send, which HttpUtil adds to the text it returns.
        assertEquals("GET|a=x+y|\n", HttpUtil.getTextWithParams(base + "/echo", Collections.singletonMap("a", "x y")));
        // A POST carries the fields in its body, so the raw query is null.
        assertEquals("POST|null|a=x+y\n", HttpUtil.postTextWithParams(base + "/echo", Collections.singletonMap("a", "x y")));
    }

    @Test
    public void httpUtilAnswersNullOnNon200() {
        assertNull(HttpUtil.getText(base + "/missing"));
    }

    @Test
    public void httpUtilAnswersNullWhenRefused() throws Exception {
        assertNull(HttpUtil.postText(refusedUrl(), "a=1"));
    }

    @Test
    public void postFormParsesTheTypedResultOnTheMainThread() throws Exception {
        post(base + "/json", new Recorder<Reply>() {
            @Override
            public void onSuccess(Reply result) {
                // For a Reply callback the JSON is parsed into the type and handed over on the
                // main thread.
                calls.add("success " + result.body + " " + main());
            }
        });
        assertEquals("[start, success a=1 main, finish]", calls.toString());
    }

    @Test
    public void postFormGivesStringCallbacksTheRawBody() throws Exception {
        post(base + "/echo", new Recorder<String>() {
            @Override
            public void onSuccess(String result) {
                calls.add("success " + result);
            }
        });
        // A String callback gets the body exactly as sent, with no added line break.
        assertEquals("[start, success POST|null|a=1, finish]", calls.toString());
    }

    @Test
    public void postFormAnswersOnErrorForABodyThatIsNotTheType() throws Exception {
        post(base + "/echo", new Recorder<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                calls.add("success");
            }
        });
        // "POST|null|a=1" is not JSON, so parsing fails and onError runs on the main thread, still
        // followed by onFinish.
        assertEquals("[start, error JsonSyntaxException main, finish]", calls.toString());
    }

    @Test
    public void postFormAnswersOnErrorWhenRefused() throws Exception {
        post(refusedUrl(), new Recorder<String>() {
            @Override
            public void onSuccess(String result) {
                calls.add("success");
            }
        });
        // A refused connection comes back as ConnectException, also on the main thread and before
        // onFinish.
        assertEquals("[start, error ConnectException main, finish]", calls.toString());
    }
}
