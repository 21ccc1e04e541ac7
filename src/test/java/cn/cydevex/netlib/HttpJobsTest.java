/*
 * Robolectric tests of the netlib tasks against a JDK HttpServer on a free local port, started
 * before each test and stopped after it. post registers a path whose handler parses the JSON body,
 * records it in bodies and answers with what a Reply builds. Each task reports to collect, which
 * appends it to finished, and await runs the main looper until the expected count arrives. The
 * tests check that an envelope's ret and msg become the result's error code and message, that the
 * login digest combines the stored password with the server's nonce, and that a download cut short
 * leaves no file.
 */
package cn.cydevex.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cydevex.util.StringUtil;
import cn.cydevex.util.file.FileEx;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private HttpEngine engine;
    private final List<JSONObject> bodies = new ArrayList<JSONObject>();
    private final List<HttpTask> finished = new ArrayList<HttpTask>();
    /**
     * Each finished task is appended, so the tests wait on the size of finished.
     */
    private final HttpTask.Listener collect = finished::add;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A new engine for each test, so no executor state carries over between tests.
        engine = new HttpEngine(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Replies to POSTs on path with what reply makes of the posted body, and keeps the body. */
    private interface Reply {
        String to(JSONObject body) throws Exception;
    }

    private void post(String path, Reply reply) {
        // The handler interface allows only IOException, so a checked exception from reply is
        // rethrown unchecked.
        server.createContext(path, ex -> {
            try {
                // The body is read as UTF-8 JSON; a body that is not JSON throws here, and the
                // handler rethrows it.
                JSONObject body = new JSONObject(FileEx.readText(ex.getRequestBody(), "UTF-8"));
                bodies.add(body);
                send(ex, reply.to(body).getBytes("UTF-8"), -1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void send(HttpExchange ex, byte[] bytes, int declared) throws java.io.IOException {
        // The content length is the byte count unless declared is given; declaring more than is
        // written makes a response that ends short.
        ex.sendResponseHeaders(200, declared < 0 ? bytes.length : declared);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Each round idles the main looper so that results delivered there can run; the assert
        // fails the test after 5 s.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postTaskGivesTheEnvelopeRetAsErrorCode() throws Exception {
        // The reply ignores the body: ret -4 with msg "too often".
        post("/code", body -> "{\"ret\":-4,\"msg\":\"too often\",\"data\":{}}");
        new PostTask(base + "/code", engine, new JSONObject().put("phone", "13800000000"), collect).execute();
        await(() -> finished.size() == 1);
        HttpTask.Result r = finished.get(0).m_result;
        assertFalse(r._succ);
        // The envelope's ret reaches _errorCode unchanged, and msg reaches errMsg().
        assertEquals(-4, r._errorCode);
        assertEquals("too often", r.errMsg());
        // The posted JSON reached the server with its phone field intact.
        assertEquals("13800000000", bodies.get(0).getString("phone"));
    }

    @Test
    public void loginTaskSendsDigestOfStoredPasswordAndNonce() throws Exception {
        // LoginTask is given the encoded form, not the plain password.
        final String stored = StringUtil.encodePassword("secret1");
        post("/nonce", body -> "{\"ret\":1,\"data\":{\"nonce\":\"n42\"}}");
        // Answers with a token only if mid is 7, the nonce is the one /nonce gave, and digest
        // equals toMD5Hex of stored followed by "n42"; otherwise it answers ret 401.
        post("/auth", body -> body.getLong("mid") == 7 && body.getString("nonce").equals("n42")
                && body.getString("digest").equals(StringUtil.toMD5Hex(stored + "n42"))
                ? "{\"ret\":1,\"data\":{\"token\":\"tk\"}}" : "{\"ret\":401,\"msg\":\"denied\"}");
        // The /auth reply can only pass if the task first fetched the nonce from the first URL and
        // used it there.
        new LoginTask(base + "/nonce", base + "/auth", engine, 7, stored, new JSONObject(), collect).execute();
        await(() -> finished.size() == 1);
        // "tk" is only returned when every check on /auth held.
        assertEquals("tk", finished.get(0).m_result._data.getString("token"));
    }

    @Test
    public void cutDownloadLeavesNoFile() throws Exception {
        // Declares 100000 bytes but sends 100, so the transfer ends short.
        server.createContext("/apk", ex -> send(ex, new byte[100], 100000));
        File file = new File(tmp.getRoot(), "a.apk");
        new DownloadTask(base + "/apk", engine, file.getPath(), null, false, false, collect).execute();
        await(() -> finished.size() == 1);
        assertFalse(finished.get(0).m_result._succ);
        // The temporary folder must be empty: no partial a.apk and no other file left behind.
        assertEquals(0, tmp.getRoot().list().length);
    }
}
