package egle.xml;

/**
 * The image element of an RSS channel. RSSHandler records that a channel has one and reads
 * nothing inside it.
 */
public class RSSImage {
}
