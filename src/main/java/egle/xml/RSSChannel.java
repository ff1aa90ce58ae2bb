/*
 * Mutable holder of one RSS channel, filled through its setters while a feed is parsed. Every text
 * field stays null until set, and dates such as pubDate and lastBuildDate are kept as the raw
 * strings from the feed. Items are collected in a list that exists from construction. getItems
 * returns that list itself, not a copy, so whoever parses the feed appends items to it directly.
 */
package egle.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of an RSS document, as RSSHandler reads it.
 */
public class RSSChannel {

	private String title;
	private String link;
	private String description;
	private String pubDate;
	private String language;
	private String copyright;
	private String managingEditor;
	private String webMaster;
	private String lastBuildDate;
	private String generator;
	private String docs;
	/**
	 * An Integer rather than an int, so a channel without ttl reads as null instead of 0.
	 */
	private Integer ttl;
	private RSSImage image;
	/**
	 * Created empty with the channel and never replaced: getItems never returns null, and a
	 * channel with no items gives an empty list.
	 */
	private List<RSSItem> items = new ArrayList<RSSItem>();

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

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getManagingEditor() {
		return managingEditor;
	}

	public void setManagingEditor(String managingEditor) {
		this.managingEditor = managingEditor;
	}

	public String getWebMaster() {
		return webMaster;
	}

	public void setWebMaster(String webMaster) {
		this.webMaster = webMaster;
	}

	public String getLastBuildDate() {
		return lastBuildDate;
	}

	public void setLastBuildDate(String lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	public String getGenerator() {
		return generator;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

	public String getDocs() {
		return docs;
	}

	public void setDocs(String docs) {
		this.docs = docs;
	}

	public Integer getTtl() {
		return ttl;
	}

	public void setTtl(Integer ttl) {
		this.ttl = ttl;
	}

	public RSSImage getImage() {
		// The same instance that was last passed to setImage, or null when the channel had none.
		return image;
	}

	public void setImage(RSSImage image) {
		this.image = image;
	}

	/**
	 * Returns the live list, so adding to or clearing it changes this channel.
	 */
	public List<RSSItem> getItems() {
		return items;
	}
}
