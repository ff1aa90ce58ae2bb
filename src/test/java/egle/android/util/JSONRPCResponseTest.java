/*
 * Checks JSONRPCResponse.parse on a JSON-RPC 2.0 success, a reply without a version key that holds
 * an error, and three malformed inputs. The version is JSONRPC2 when "jsonrpc" is "2.0" and
 * JSONRPC1 otherwise. Every malformed input ends up as a parse error.
 */
package egle.android.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JSONRPCResponseTest {

    private static JSONRPCResponse parse(String json) throws Exception {
        // The text goes through org.json's JSONObject, which Robolectric provides as on Android.
        return JSONRPCResponse.parse(new JSONObject(json));
    }

    @Test
    public void version2ResultWithId() throws Exception {
        JSONRPCResponse response = parse("{\"jsonrpc\":\"2.0\",\"result\":19,\"id\":7}");

        assertEquals(JSONRPCResponse.Version.JSONRPC2, response.getVersion());
        // Result and id come back as integer objects, so they equal the boxed 19 and 7.
        assertEquals(19, response.getResult());
        assertEquals(7, response.getId());
        assertNull(response.getError());
    }

    @Test
    public void version1ErrorKeepsCodeAndMessage() throws Exception {
        // There is no "jsonrpc" key here, so the reply is read as version 1, and its error object
        // keeps both code and message.
        JSONRPCResponse response = parse("{\"result\":null,\"error\":{\"code\":-32601,\"message\":\"no method\"},\"id\":\"a\"}");

        assertEquals(JSONRPCResponse.Version.JSONRPC1, response.getVersion());
        assertEquals(-32601, response.getError().getCode());
        assertEquals("no method", response.getError().getMessage());
        assertNull(response.getResult());
    }

    @Test
    public void errorWithoutCodeNoResultOrNullInputIsParseError() throws Exception {
        // Three bad cases: an error without a code, a reply with neither result nor error, and no
        // JSON object at all.
        JSONRPCResponse[] responses = {parse("{\"jsonrpc\":\"2.0\",\"error\":{\"message\":\"lost\"}}"),
                parse("{\"jsonrpc\":\"2.0\",\"id\":1}"), JSONRPCResponse.parse(null)};

        for (JSONRPCResponse response : responses) {
            // Each case turns into an ERROR_PARSE error with no message and no result.
            assertEquals(JSONRPCResponse.ERROR_PARSE, response.getError().getCode());
            assertNull(response.getError().getMessage());
            assertNull(response.getResult());
        }
        // Without any input the version falls back to JSONRPC1 and the id stays null.
        assertEquals(JSONRPCResponse.Version.JSONRPC1, responses[2].getVersion());
        assertNull(responses[2].getId());
    }
}
