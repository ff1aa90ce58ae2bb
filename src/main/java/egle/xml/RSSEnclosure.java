/*
 * Holds one enclosure's address, media type and size. The address is already a parsed URL, and
 * length, being an int, reads 0 until set.
 */
package egle.xml;

import java.net.URL;

/**
 * A media file attached to an RSS item.
 */
public class RSSEnclosure {

	private URL url;
	private String type;
	private int length;

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
