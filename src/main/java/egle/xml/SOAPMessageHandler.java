package egle.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a SOAP 1.1 or 1.2 response envelope, for SOAPRequest. It works whether or not
 * the parser is namespace aware, matching elements by local name. Subclasses that read more
 * override the SAX callbacks and call these first.
 */
public class SOAPMessageHandler extends DefaultHandler {

	private SOAPMessageResponse messageResponse;
	private StringBuilder characters = new StringBuilder();
	private int bodyDepth;
	private boolean leaf;

	/**
	 * What the last parse read; null before a parse, or when the document had no Envelope.
	 */
	public SOAPMessageResponse getMessageResponse() {
		return messageResponse;
	}

	@Override
	public void startDocument() throws SAXException {
		messageResponse = null;
		bodyDepth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = getLocalName(localName, qName);
		characters.setLength(0);
		leaf = true;

		if (bodyDepth > 0) {
			bodyDepth++;
			if ("Fault".equals(name)) {
				messageResponse.setFault(true);
			}
		} else if ("Envelope".equals(name)) {
			messageResponse = new SOAPMessageResponse();
		} else if ("Body".equals(name) && messageResponse != null) {
			bodyDepth = 1;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		characters.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (bodyDepth > 0) {
			if (leaf && bodyDepth > 1) {
				messageResponse.putBodyValue(getLocalName(localName, qName), characters.toString().trim());
			}
			bodyDepth--;
		}
		leaf = false;
	}

	private static String getLocalName(String localName, String qName) {
		if (localName != null && localName.length() > 0) {
			return localName;
		}
		int colon = qName.indexOf(':');
		return colon < 0 ? qName : qName.substring(colon + 1);
	}
}
