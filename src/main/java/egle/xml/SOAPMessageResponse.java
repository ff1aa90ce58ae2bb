package egle.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * What a SOAPMessageHandler read from a SOAP envelope: the text of each leaf element of the Body,
 * by local name, and whether the Body held a Fault.
 */
public class SOAPMessageResponse {

	private Map<String, String> bodyValues = new HashMap<String, String>();
	private boolean fault;

	/**
	 * The text of the Body's leaf element with this local name (the last one, if several), or
	 * null. A fault's faultcode and faultstring (SOAP 1.1), or Value and Text (SOAP 1.2), are read
	 * the same way.
	 */
	public String getBodyValue(String localName) {
		return bodyValues.get(localName);
	}

	public Map<String, String> getBodyValues() {
		return bodyValues;
	}

	public boolean isFault() {
		return fault;
	}

	protected void putBodyValue(String localName, String value) {
		bodyValues.put(localName, value);
	}

	protected void setFault(boolean fault) {
		this.fault = fault;
	}
}
