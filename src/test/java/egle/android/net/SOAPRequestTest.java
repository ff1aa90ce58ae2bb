/*
 * Tests how SOAPRequest builds an envelope and parses the answer, using a LocalHttpServer.
 * request() makes a SOAPRequest whose listener stores the SOAPMessageResponse and whose message
 * handler comes from a supplier, so a test can supply null. respond() sets the reply bytes before
 * the request runs, and run() waits on the same "no result yet" marker as the REST tests. The
 * tests cover SOAP 1.1 and 1.2 headers and content types, the charset of the sent bytes, faults,
 * broken replies and prepareSimpleParameters.
 */
package egle.android.net;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.Supplier;

import egle.android.net.SOAPRequest.EnvelopeVersion;
import egle.xml.SOAPMessageHandler;
import egle.xml.SOAPMessageResponse;

import static com.calrinex.ApiServerStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SOAPRequestTest {

    private final LocalHttpServer server = new LocalHttpServer();
    private Object result;

    /**
     * Creating the server can throw IOException, which is why this constructor declares it.
     */
    public SOAPRequestTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.close();
    }

    private SOAPRequest request(EnvelopeVersion version, Supplier<SOAPMessageHandler> handler) throws IOException {
        return new SOAPRequest(server.url("/soap"), version, (task, response) -> result = response) {
            @Override
            protected SOAPMessageHandler createBackgroundSOAPMessageHandler() {
                // A new handler is taken from the supplier for each request, so () -> null tests
                // the case of having no handler.
                return handler.get();
            }
        };
    }

    private SOAPMessageResponse run(SOAPRequest request) throws InterruptedException {
        // null is a real result for broken replies, so the test itself marks "no result yet".
        result = this;
        request.execute();
        waitUntil(() -> result != this);
        return (SOAPMessageResponse) result;
    }

    private void respond(String envelope) {
        server.response = envelope.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void soap11SendsActionHeaderAndParsesBodyValues() throws Exception {
        // The reply has a header element, a parent element and two leaf values, one padded with
        // spaces.
        respond("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Header><h>x</h></s:Header>"
                + "<s:Body><m:GetUserResponse xmlns:m='urn:users'><m:name> Ana </m:name><m:age>41</m:age>"
                + "</m:GetUserResponse></s:Body></s:Envelope>");
        SOAPRequest request = request(EnvelopeVersion.SOAP11, SOAPMessageHandler::new);
        request.setSoapActionHeader("urn:users#GetUser");
        // The extra namespace is declared on the envelope element, and the header and body strings
        // are inserted as given.
        request.addEnvelopeNamespace("m", "urn:users");
        request.setHeader("<m:Auth>k</m:Auth>");
        request.setBody("<m:GetUser><m:id>3</m:id></m:GetUser>");

        SOAPMessageResponse response = run(request);

        // The default prefix is "soap" with the SOAP 1.1 namespace; added namespaces follow it,
        // then Header and Body in that order.
        assertEquals("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:m=\"urn:users\">"
                + "<soap:Header><m:Auth>k</m:Auth></soap:Header><soap:Body><m:GetUser><m:id>3</m:id></m:GetUser>"
                + "</soap:Body></soap:Envelope>", server.body);
        assertEquals("urn:users#GetUser", server.headers.getFirst("SOAPAction"));
        assertEquals("text/xml;charset=UTF-8", server.headers.getFirst("Content-Type"));
        // The text " Ana " comes back trimmed as "Ana".
        assertEquals("Ana", response.getBodyValue("name"));
        assertEquals("41", response.getBodyValue("age"));
        assertNull("header and non-leaf elements are not body values", response.getBodyValue("h"));
        // GetUserResponse has child elements, so it has no value of its own.
        assertNull(response.getBodyValue("GetUserResponse"));
        assertFalse(response.isFault());
    }

    @Test
    public void soap12SendsNoActionHeaderAndReadsFault() throws Exception {
        respond("<env:Envelope xmlns:env='http://www.w3.org/2003/05/soap-envelope'><env:Body><env:Fault>"
                + "<env:Code><env:Value>env:Sender</env:Value></env:Code>"
                + "<env:Reason><env:Text>bad id</env:Text></env:Reason></env:Fault></env:Body></env:Envelope>");
        SOAPRequest request = request(EnvelopeVersion.SOAP12, SOAPMessageHandler::new);
        request.setEnvelopePrefix("env");
        request.setSoapActionHeader("ignored");

        SOAPMessageResponse response = run(request);

        // Header and Body are written even when they are empty.
        assertEquals("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Header></env:Header>"
                + "<env:Body></env:Body></env:Envelope>", server.body);
        assertNull(server.headers.getFirst("SOAPAction"));
        assertEquals("application/soap+xml;charset=UTF-8", server.headers.getFirst("Content-Type"));
        assertTrue(response.isFault());
        // Values inside a Fault are read by local name like any other body value.
        assertEquals("env:Sender", response.getBodyValue("Value"));
        assertEquals("bad id", response.getBodyValue("Text"));
    }

    @Test
    public void envelopeIsEncodedInTheDeclaredCharset() throws Exception {
        respond("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body/></s:Envelope>");
        // Overriding getCharset changes both the Content-Type charset and the bytes the envelope
        // is encoded to.
        SOAPRequest request = new SOAPRequest(server.url("/soap"), EnvelopeVersion.SOAP11, (task, response) -> result = response) {
            @Override
            public String getCharset() {
                return "ISO-8859-1";
            }

            @Override
            protected SOAPMessageHandler createBackgroundSOAPMessageHandler() {
                return new SOAPMessageHandler();
            }
        };
        request.setBody("<name>Jos\u00e9</name>");
        run(request);

        assertEquals("text/xml;charset=ISO-8859-1", server.headers.getFirst("Content-Type"));
        // In ISO-8859-1 "é" is a single byte, so the body only decodes back to "José" if it was
        // sent in that charset.
        assertTrue(new String(server.bodyBytes, StandardCharsets.ISO_8859_1).contains("<name>Jos\u00e9</name>"));
    }

    @Test
    public void nullHandlerOrBrokenResponseGivesNull() throws Exception {
        // Body is never closed, so the reply is not well-formed XML and the result is null.
        respond("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body></s:Envelope>");
        assertNull(run(request(EnvelopeVersion.SOAP11, SOAPMessageHandler::new)));

        respond("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body/></s:Envelope>");
        // A well-formed reply still gives null when there is no handler to parse it.
        assertNull(run(request(EnvelopeVersion.SOAP11, () -> null)));
    }

    @Test
    public void simpleParametersNestUnderParentOrStandAlone() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", "3");

        assertEquals("<GetUser><id>3</id></GetUser>", SOAPRequest.prepareSimpleParameters("GetUser", parameters));
        // An empty parent name leaves the parameters without a wrapping element.
        assertEquals("<id>3</id>", SOAPRequest.prepareSimpleParameters("", parameters));
    }
}
