/*
 * Mutable holder of one RSS item. Text fields are null until set, and pubDate stays the raw string
 * from the feed. An item can have several enclosures, kept in order.
 */
package egle.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of an RSS channel, as RSSHandler reads it.
 */
public class RSSItem {

	private String title;
	private String link;
	private String description;
	private String guid;
	private String pubDate;
	/**
	 * Created empty with the item. getEnclosures returns this same list, not a copy, so enclosures
	 * are added to it directly.
	 */
	private List<RSSEnclosure> enclosures = new ArrayList<RSSEnclosure>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public List<RSSEnclosure> getEnclosures() {
		return enclosures;
	}
}
