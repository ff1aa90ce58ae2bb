/*
 * Tests RSSHandler as the content handler of a namespace-aware SAX parser. FEED holds two
 * channels, with fields, an image, two items and four enclosures, plus elements in two extension
 * namespaces. Extension elements go to the RSSExtensionHandler registered for their namespace,
 * which Recorder logs on end events. Other tests reuse one handler for several documents and check
 * that nested rss is rejected.
 */
package egle.xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class RSSHandlerTest {

    /**
     * The enclosures are: a valid one, one with a negative length, one with a URL that can't be
     * parsed, and one without a type; only the first is kept.
     */
    private static final String FEED = "<rss version='2.0' xmlns:dc='urn:dc' xmlns:x='urn:x'><channel>"
            + "<title>News</title><link>http://n.example/</link><description>All news</description>"
            + "<language>en</language><ttl>60</ttl><dc:rights>CC</dc:rights>"
            + "<image><title>Logo</title><url>http://n.example/logo.png</url></image>"
            + "<item><title>First</title><link>http://n.example/1</link><guid>g1</guid><pubDate>Mon</pubDate>"
            + "<dc:creator>Ana</dc:creator><x:tag>ignored</x:tag>"
            + "<enclosure url='http://n.example/a.mp3' length='12' type='audio/mpeg'/>"
            + "<enclosure url='http://n.example/b.mp3' length='-1' type='audio/mpeg'/>"
            + "<enclosure url='not a url' length='3' type='audio/mpeg'/>"
            + "<enclosure url='http://n.example/c.mp3' length='3'/></item>"
            + "<item><title>Second</title></item></channel>"
            + "<channel><title>Other</title></channel></rss>";

    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness gives each element its namespace URI and local name, which
        // RSSHandler routes extension elements by.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
    }

    /** Records "where:localName=text" for each element end of its namespace. */
    private static class Recorder implements RSSExtensionHandler {
        final String namespace;
        final List<String> seen = new ArrayList<>();

        Recorder(String namespace) {
            this.namespace = namespace;
        }

        /**
         * The handler is registered under this string, and unregisterExtensionHandler removes it
         * by the same string.
         */
        public String getNamespace() {
            return namespace;
        }

        public void onChannelStartExtensionElement(RSSHandler h, RSSChannel c, String ns, String local, String q, Attributes a) {
        }

        public void onChannelEndExtensionElement(RSSHandler h, RSSChannel c, String ns, String local, String q) {
            // At an element's end getCharacters holds its text, and the channel title is already
            // set because title comes first, giving for example "News:rights=CC".
            seen.add(c.getTitle() + ":" + local + "=" + h.getCharacters());
        }

        public void onItemStartExtensionElement(RSSHandler h, RSSItem i, String ns, String local, String q, Attributes a) {
        }

        public void onItemEndExtensionElement(RSSHandler h, RSSItem i, String ns, String local, String q) {
            seen.add(i.getTitle() + ":" + local + "=" + h.getCharacters());
        }
    }

    @Test
    public void readsChannelsItemsImageAndValidEnclosures() throws Exception {
        RSSHandler handler = new RSSHandler();
        parse(FEED, handler);

        List<RSSChannel> channels = handler.getChannels();
        assertEquals(2, channels.size());
        RSSChannel news = channels.get(0);
        assertEquals("News", news.getTitle());
        assertEquals("http://n.example/", news.getLink());
        assertEquals("All news", news.getDescription());
        assertEquals("en", news.getLanguage());
        // The ttl text "60" is read as an Integer.
        assertEquals(Integer.valueOf(60), news.getTtl());
        assertNotNull(news.getImage());
        assertEquals("Other", channels.get(1).getTitle());

        assertEquals(2, news.getItems().size());
        RSSItem first = news.getItems().get(0);
        assertEquals("First", first.getTitle());
        assertEquals("http://n.example/1", first.getLink());
        assertEquals("g1", first.getGuid());
        assertEquals("Mon", first.getPubDate());
        assertEquals("Second", news.getItems().get(1).getTitle());

        // Only the valid enclosure survives, with its URL parsed and its length read as a number.
        assertEquals(1, first.getEnclosures().size());
        RSSEnclosure enclosure = first.getEnclosures().get(0);
        assertEquals("http://n.example/a.mp3", enclosure.getUrl().toString());
        assertEquals(12, enclosure.getLength());
        assertEquals("audio/mpeg", enclosure.getType());
    }

    @Test
    public void extensionElementsGoToHandlerOfTheirNamespace() throws Exception {
        RSSHandler handler = new RSSHandler();
        Recorder dc = new Recorder("urn:dc");
        Recorder x = new Recorder("urn:x");
        handler.registerExtensionHandler(dc);
        handler.registerExtensionHandler(x);
        // Registering null is accepted without error, and unregistering "urn:x" leaves the x
        // elements with no handler.
        handler.registerExtensionHandler(null);
        handler.unregisterExtensionHandler("urn:x");

        parse(FEED, handler);

        // dc elements are reported from both channel and item level, in document order.
        assertEquals(List.of("News:rights=CC", "First:creator=Ana"), dc.seen);
        assertEquals(List.of(), x.seen);
    }

    @Test
    public void oneHandlerParsesDocumentsInTurn() throws Exception {
        RSSHandler handler = new RSSHandler();
        parse(FEED, handler);
        parse("<rss><channel><title>Again</title></channel></rss>", handler);

        // The second document replaces the first's channels instead of adding to them.
        assertEquals(1, handler.getChannels().size());
        assertEquals("Again", handler.getChannels().get(0).getTitle());

        parse("<feed/>", handler);
        // A document without an rss root leaves no channel list at all.
        assertNull(handler.getChannels());
    }

    @Test
    public void rssInsideRssIsRejected() {
        // An rss element inside a channel makes the parse fail with a SAXException.
        assertThrows(SAXException.class, () -> parse("<rss><channel><rss/></channel></rss>", new RSSHandler()));
    }
}
