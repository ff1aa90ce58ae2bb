/*
 * Builds a list of RSSChannel objects from RSS XML as a SAX parser streams events through it.
 * status is a bit mask of the open rss, channel, image and item elements. startElement creates
 * channels, items, images and enclosures and empties the text buffer, characters fills the buffer,
 * and endElement copies the buffered text into the newest channel or item and clears the matching
 * bit. Elements whose namespace URI is not empty go to the RSSExtensionHandler registered for that
 * URI, along with the current channel or item. startDocument resets the result, and getChannels
 * returns it when parsing ends.
 */
package egle.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS解析
 *
 */
public final class RSSHandler extends DefaultHandler {

	// 标签名称
	public static final String ELEMENT_RSS = "rss";
    public static final String ELEMENT_CHANNEL = "channel";
    public static final String ELEMENT_TITLE = "title";
    public static final String ELEMENT_LINK = "link";
    public static final String ELEMENT_DESCRIPTION = "description";
    public static final String ELEMENT_ITEM = "item";
    public static final String ELEMENT_PUB_DATE = "pubDate";
    public static final String ELEMENT_GUID = "guid";
    public static final String ELEMENT_ENCLOSURE = "enclosure";
    public static final String ELEMENT_COPYRIGHT = "copyright";
    public static final String ELEMENT_MANAGING_EDITOR = "managingEditor";
    public static final String ELEMENT_WEB_MASTER = "webMaster";
    public static final String ELEMENT_LAST_BUILD_DATE = "lastBuildDate";
    public static final String ELEMENT_GENERATOR = "generator";
    public static final String ELEMENT_DOCS = "docs";
    public static final String ELEMENT_TTL = "ttl";
    public static final String ELEMENT_IMAGE = "image";
    public static final String ELEMENT_LANGUAGE = "language";
    // 分析到status标志

    private static final int STATUS_IN_ELEMENT_RSS = 0x00000001;
    private static final int STATUS_IN_ELEMENT_CHANNEL = 0x00000002;
    private static final int STATUS_IN_ELEMENT_IMAGE = 0x00000004;
    private static final int STATUS_IN_ELEMENT_ITEM = 0x00000008;

    private int status;
    
    /**
     * Every later element fills the last entry of this list, that is, the newest channel.
     */
    private List<RSSChannel> channels;    // 所有的Channel
    
    /**
     * Emptied at each startElement, so at endElement it holds only the text after the last start
     * tag. For a leaf element that is its whole text, surrounding whitespace included.
     */
    private StringBuilder charactersStringBuilder = new StringBuilder();    // 当前的characters
    
    /**
     * Returns the field itself, not a copy; it is null before an rss start tag is seen.
     */
    public List<RSSChannel> getChannels() {
        return channels;
    }
    
    
    /**
     * Keyed by namespace URI; put replaces any handler already registered for the same URI.
     */
    private HashMap<String, RSSExtensionHandler> extensionHandlers =
        new HashMap<String, RSSExtensionHandler>();
    
    /**
     * A null handler, or one whose namespace is null, is ignored without error.
     */
    public void registerExtensionHandler(RSSExtensionHandler handler) {
    	
    	if (handler == null) {
    		return;
    	}
    	
    	String namespace = handler.getNamespace();
    	if (namespace == null) {
    		return;
    	}
    	
    	extensionHandlers.put(namespace, handler);
    }

    public void unregisterExtensionHandler(String namespace) {
    	extensionHandlers.remove(namespace);
    }
    
    /**
     * Public so that extension handlers, which are passed this handler, can read the text gathered
     * for the element they are handling.
     */
    public final String getCharacters() {
		return charactersStringBuilder.toString();
    }

    @Override
    public final void startDocument() throws SAXException {
        // Resets state so one instance can parse another document.
        status = 0;
        channels = null;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName,
            Attributes attributes) throws SAXException {

    	charactersStringBuilder.setLength(0);

    	// Matching uses qName and only runs when the parser reports an empty namespace URI; any
    	// element with a URI takes the extension branch at the bottom instead.
    	if (namespaceURI.equals("")) {  // element without namespace
    		
    		// An rss start while any status bit is set throws, which stops the parse; otherwise a
    		// fresh channel list replaces any earlier one.
    		if (ELEMENT_RSS.equals(qName)) {

                // 初始化channels
    			if (status != 0)
    				throw new SAXException("Invalid element rss");

    			status = STATUS_IN_ELEMENT_RSS;
                channels = new ArrayList<RSSChannel>();
            } else if (ELEMENT_CHANNEL.equals(qName)) {

            	// A channel opens only directly under rss; a channel nested in a channel or item
            	// adds nothing and sets no bit.
            	if (status == STATUS_IN_ELEMENT_RSS) {

                    channels.add(new RSSChannel());
                    status |= STATUS_IN_ELEMENT_CHANNEL;
                }

            } else if (ELEMENT_IMAGE.equals(qName)) {

            	// image and item open only directly inside a channel and attach to the newest
            	// channel; an item inside image is ignored.
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {

            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
                    channel.setImage(new RSSImage());
                    status |= STATUS_IN_ELEMENT_IMAGE;
                }

            }else if (ELEMENT_ITEM.equals(qName)) {

            	// 添加item
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {             
            		
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    channelItems.add(new RSSItem());
                    status |= STATUS_IN_ELEMENT_ITEM;
                }
            } else if (ELEMENT_ENCLOSURE.equals(qName)) { // 添加enclosure

            	// enclosure exists in item
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
                				| STATUS_IN_ELEMENT_ITEM)) {

                    // Enclosures are taken only directly inside an item; when createEnclosure
                    // returns null, nothing is added.
                    RSSEnclosure enclosure = createEnclosure(attributes);

                    if (enclosure != null) {

                        List<RSSChannel> channelList = channels;
                        RSSChannel channel = channelList.get(channelList.size() - 1);
                        List<RSSItem> channelItems = channel.getItems();
                        RSSItem item = channelItems.get(channelItems.size() - 1);
                        List<RSSEnclosure> enclosures = item.getEnclosures();
                        enclosures.add(enclosure);
                    }
                }
            }
            
    	} else { // element with namespace ( extension element )
    		RSSExtensionHandler extensionHandler = null;

    		// Extension elements are dispatched only inside an item or directly inside a channel.
    		// Inside image, or with no handler for the URI, they are dropped. Inside an item, the
    		// handler gets the newest item of the newest channel.
    		if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL | STATUS_IN_ELEMENT_ITEM)) {

				extensionHandler = extensionHandlers.get(namespaceURI);

				if (extensionHandler != null) {

					List<RSSChannel> channelList = channels;

					RSSChannel channel = channelList.get(channelList.size() - 1);

					List<RSSItem> channelItems = channel.getItems();

					RSSItem item = channelItems.get(channelItems.size() - 1);

					extensionHandler.onItemStartExtensionElement(this, item,
							namespaceURI, localName, qName, attributes);

				}

			} else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {

				extensionHandler = extensionHandlers.get(namespaceURI);

				if (extensionHandler != null) {

					List<RSSChannel> channelList = channels;
					RSSChannel channel = channelList.get(channelList.size() - 1);
					extensionHandler.onChannelStartExtensionElement(this, channel,
							namespaceURI, localName, qName, attributes);

				}
			}
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run across several calls, so the chunks are appended rather than
		// assigned.
		charactersStringBuilder.append(ch, start, length);
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (namespaceURI.equals("")) {
        	
            // title, link, description and pubDate go to the newest item while an item is open and
            // to the newest channel when directly inside one. guid is only taken for items, and
            // the channel-only fields below only directly inside a channel.
            if (ELEMENT_TITLE.equals(qName)) {

                if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
                				| STATUS_IN_ELEMENT_ITEM)) {
                    // current element is in a item
                    List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    RSSItem item = channelItems.get(channelItems.size() - 1);
                    item.setTitle(getCharacters());
                } else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
                    // current element is in a channel
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    channel.setTitle(getCharacters());
                }
            } else if (ELEMENT_LINK.equals(qName)) {

            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
            					| STATUS_IN_ELEMENT_ITEM)) {
                    // current element is in a item
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    RSSItem item = channelItems.get(channelItems.size() - 1);
                    item.setLink(getCharacters());
                } else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
                    // current element is in a channel
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    channel.setLink(getCharacters());
                }
            } else if (ELEMENT_DESCRIPTION.equals(qName)) {

            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
            						| STATUS_IN_ELEMENT_ITEM)) {
                    // current element is in a item
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    RSSItem item = channelItems.get(channelItems.size() - 1);
                    item.setDescription(getCharacters());
                } else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
                    // current element is in a channel
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    channel.setDescription(getCharacters());
                }
            } else if (ELEMENT_GUID.equals(qName)) {
                if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
                				| STATUS_IN_ELEMENT_ITEM)) {
                    // current element is in a item
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    RSSItem item = channelItems.get(channelItems.size() - 1);
                    item.setGuid(getCharacters());
                } 
            } else if (ELEMENT_PUB_DATE.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL
            						| STATUS_IN_ELEMENT_ITEM)) {
                    // current element is in a item
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    List<RSSItem> channelItems = channel.getItems();
                    RSSItem item = channelItems.get(channelItems.size() - 1);
                    item.setPubDate(getCharacters());
                } else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
                    // current element is in a channel
                	List<RSSChannel> channelList = channels;
                    RSSChannel channel = channelList.get(channelList.size() - 1);
                    channel.setPubDate(getCharacters());
                }
            } else if (ELEMENT_CHANNEL.equals(qName)) {
            	// Clearing the channel bit lets a following channel open; it is appended as a new
            	// entry, not merged.
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
                	status = STATUS_IN_ELEMENT_RSS;
                }
            } else if (ELEMENT_LANGUAGE.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setLanguage(getCharacters());
            	}
            } else if (ELEMENT_COPYRIGHT.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setCopyright(getCharacters());
            	}
            } else if (ELEMENT_MANAGING_EDITOR.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setManagingEditor(getCharacters());
            	}
            } else if (ELEMENT_WEB_MASTER.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setWebMaster(getCharacters());
            	}
            } else if (ELEMENT_LAST_BUILD_DATE.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setLastBuildDate(getCharacters());
            	}
            } else if (ELEMENT_GENERATOR.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setGenerator(getCharacters());
            	}
            } else if (ELEMENT_DOCS.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		List<RSSChannel> channelList = channels;
            		RSSChannel channel = channelList.get(channelList.size() - 1);
            		channel.setDocs(getCharacters());
            	}
            } else if (ELEMENT_TTL.equals(qName)) {
            	// Text that Integer.valueOf cannot parse, including text with surrounding
            	// whitespace, leaves the channel's ttl as it was and does not fail the parse.
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {
            		// current element is in a channel
            		try {
            			List<RSSChannel> channelList = channels;
            			RSSChannel channel = channelList.get(channelList.size() - 1);
            			channel.setTtl(Integer.valueOf(getCharacters()));
            		} catch(NumberFormatException e) {
            			
            		}
            	}
            } else if (ELEMENT_ITEM.equals(qName)) {
            	// Returns to channel context, so later channel-level elements and the next item
            	// apply to the channel again.
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL | STATUS_IN_ELEMENT_ITEM)) {
                    status = STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL;
                }
            } else if (ELEMENT_IMAGE.equals(qName)) {
            	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL | STATUS_IN_ELEMENT_IMAGE)) {
                	status = STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL;
                }
            } else if (ELEMENT_RSS.equals(qName)) {
                // Clearing every bit ends parsing of content; channels keeps the parsed list for
                // getChannels.
                status = 0;
            }
            
        } else {

        	// End events for extension elements use the same two contexts and the same newest
        	// channel or item as in startElement.
        	if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL | STATUS_IN_ELEMENT_ITEM)) {

        		RSSExtensionHandler extensionHandler =
        			extensionHandlers.get(namespaceURI);

        		if (extensionHandler != null) {

        			List<RSSChannel> channelList = channels;

        			RSSChannel channel = channelList.get(channelList.size() - 1);

        			List<RSSItem> channelItems = channel.getItems();

        			RSSItem item = channelItems.get(channelItems.size() - 1);

        			extensionHandler.onItemEndExtensionElement(this, item, namespaceURI,
        					localName, qName);
        		}

			} else if (status == (STATUS_IN_ELEMENT_RSS | STATUS_IN_ELEMENT_CHANNEL)) {

        		RSSExtensionHandler extensionHandler =
        			extensionHandlers.get(namespaceURI);

        		if (extensionHandler != null) {

        			List<RSSChannel> channelList = channels;

        			RSSChannel channel = channelList.get(channelList.size() - 1);

            		extensionHandler.onChannelEndExtensionElement(this, channel, namespaceURI,
            				localName, qName);
            	}
			}
        }
    }

    /**
     * Returns null unless length, type and url are all present, url parses as a URL and length
     * parses as a non-negative integer. Example: length "-1" or url "abc" gives null. Parse errors
     * are caught here, so a bad enclosure is skipped rather than failing the whole parse.
     */
    private RSSEnclosure createEnclosure(Attributes attributes) {

        RSSEnclosure enclosure = null;

        String length = attributes.getValue("length");
        String type   = attributes.getValue("type");
        String url    = attributes.getValue("url");

        if (length != null && type != null && url != null) {

            URL enclosureURL = null;

            try {
                enclosureURL = new URL(url);
            } catch (MalformedURLException e) { }

            Integer enclosureLength = null;
            try {
                enclosureLength = Integer.valueOf(length);
            } catch(NumberFormatException e) { }

            if (enclosureURL != null && enclosureLength != null && enclosureLength >= 0) {
                enclosure = new RSSEnclosure();
                enclosure.setUrl(enclosureURL);
                enclosure.setType(type);
                enclosure.setLength(enclosureLength);
            }
        }

        return enclosure;
    }
}
