package egle.xml;

import org.xml.sax.Attributes;

/**
 * Reads the elements of one namespace inside RSS channels and items. Register it with
 * RSSHandler.registerExtensionHandler; the element text is RSSHandler.getCharacters() in the end
 * callbacks.
 */
public interface RSSExtensionHandler {

	String getNamespace();

	void onChannelStartExtensionElement(RSSHandler handler, RSSChannel channel, String namespaceURI,
			String localName, String qName, Attributes attributes);

	void onChannelEndExtensionElement(RSSHandler handler, RSSChannel channel, String namespaceURI,
			String localName, String qName);

	void onItemStartExtensionElement(RSSHandler handler, RSSItem item, String namespaceURI,
			String localName, String qName, Attributes attributes);

	void onItemEndExtensionElement(RSSHandler handler, RSSItem item, String namespaceURI,
			String localName, String qName);
}
