/*
 * Tests RESTRequest against a LocalHttpServer. run builds an anonymous RESTRequest that writes the
 * given text as its output and reads the whole input as UTF-8 text. It runs the request, waits for
 * the listener, then records the response code. The tests cover GET, POST with its form content
 * type, error bodies that are still parsed, a null result when no server listens, and a request
 * without a listener.
 */
package egle.android.net;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import egle.android.net.RESTRequest.RequestMethod;

import static com.calrinex.ApiServerStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RESTRequestTest {

    /**
     * Creating the server can throw IOException, which is why the constructor declares it.
     */
    private final LocalHttpServer server = new LocalHttpServer();
    private int responseCode;
    private Object result;

    public RESTRequestTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Sends output (POST only) and returns the response body as the listener got it. */
    private String run(URL url, RequestMethod method, String output) throws InterruptedException {
        // The test itself marks "no result yet", because null is a real result when the server
        // can't be reached, so waiting on non-null would not work.
        result = this;
        RESTRequest<String> request = new RESTRequest<String>(url, method, (task, text) -> result = text) {
            @Override
            protected void doOutputInBackground(OutputStream outputStream) {
                try {
                    outputStream.write(output.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // The overridden method declares no IOException, so a failed write fails the
                    // test as an AssertionError.
                    throw new AssertionError(e);
                }
            }

            @Override
            protected String parseInputInBackground(InputStream inputStream) throws IOException {
                return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            }
        };
        request.execute();
        waitUntil(() -> result != this);
        // Read only after the listener fired, when the request has its response code.
        responseCode = request.getResponseCode();
        return (String) result;
    }

    @Test
    public void getHandsParsedBodyToListener() throws Exception {
        server.response = "{\"version\":3}".getBytes(StandardCharsets.UTF_8);

        assertEquals("{\"version\":3}", run(server.url("/version.php"), RequestMethod.GET, null));
        assertEquals("GET", server.method);
        assertEquals(200, responseCode);
    }

    @Test
    public void postSendsBodyWithFormContentType() throws Exception {
        // The server sends no body for an empty response, and the parser turns that into the empty
        // string.
        assertEquals("", run(server.url("/gcm.php"), RequestMethod.POST, "registration_id=r1"));
        assertEquals("POST", server.method);
        assertEquals("registration_id=r1", server.body);
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", server.headers.getFirst("Content-Type"));
    }

    @Test
    public void errorResponseBodyIsParsed() throws Exception {
        server.status = 404;
        server.response = "no such page".getBytes(StandardCharsets.UTF_8);

        // A 404 response body is still parsed and handed to the listener.
        assertEquals("no such page", run(server.url("/missing"), RequestMethod.GET, null));
        assertEquals(404, responseCode);
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        int port;
        // Opening and closing a socket gives a port that nothing listens on, so the connection
        // fails and the listener gets null.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(run(new URL("http://127.0.0.1:" + port + "/"), RequestMethod.GET, null));
    }

    @Test
    public void resultWithoutListenerIsDropped() throws Exception {
        // With a null listener the parsed result has nowhere to go; the test only checks that the
        // task reaches FINISHED without throwing.
        RESTRequest<String> request = new RESTRequest<String>(server.url("/"), RequestMethod.GET, null) {
            @Override
            protected String parseInputInBackground(InputStream inputStream) {
                return "parsed";
            }
        };
        request.execute();
        waitUntil(() -> request.getStatus() == AsyncTask.Status.FINISHED);
    }
}
