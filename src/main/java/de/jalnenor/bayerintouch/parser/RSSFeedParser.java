/*
 * Turns a feed response into an RSSFeed. The whole stream is read into a string, and parsing then
 * follows one of two android.sax element trees. An rss tree fills the channel title and a list of
 * RSSItem, with their rating, languages and additional links. A data tree fills an ErrorData
 * instead. Every listener writes into the single result object, and item-level listeners always
 * target the last item in its list. That only works because each item's start listener appends a
 * fresh RSSItem before any of its children are reported.
 */
package de.jalnenor.bayerintouch.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Xml;

import de.jalnenor.bayerintouch.data.ErrorData;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.data.RSSLink;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;

public class RSSFeedParser {

	private static final String ROOT = "rss";
	private static final String CHANNEL = "channel";
	private static final String TITLE = "title";
	private static final String ITEM = "item";
	private static final String TOPLINE = "topline";
	private static final String LINK = "link";
	private static final String DESCRIPTION = "description";
	private static final String IMAGE = "image";
	private static final String PUBDATE = "pubDate";
	private static final String ADDITIONALLINKS = "additionalLinks";
	private static final String ID = "id";
	private static final String LASTMODIFIED = "lastmodified";
	private static final String NEWSTYPE = "newstype";
	private static final String TOP = "top";
	private static final String VIDEO = "video";
	private static final String IMAGEGALLERY = "imagegallery";
	private static final String SPECIALPOST = "specialpost";
	private static final String COMMENTS = "comments";
	private static final String LANGS = "langs";
	private static final String LANGS_LANG = "lang";
	private static final String RATING = "rating";
	private static final String RATING_COUNT = "count";
	private static final String RATING_AVERAGE = "average";
	private static final String URL = "url";
	private static final String ATTRIBUTE_EXTERNAL = "external";

	private static final String DATA = "data";
	private static final String ERROR = "error";
	private static final String VALID = "valid";

	public RSSFeed parse(InputStream is) throws Exception {
		// The stream is buffered as text so its opening can be checked below before a parse tree
		// is chosen.
		String xmlData = IOUtils.toString(is);
		// Final so every anonymous listener can share it; it is returned with whatever the chosen
		// tree managed to fill.
		final RSSFeed result = new RSSFeed();

		RootElement rootElement = new RootElement(ROOT);

		Element channelElement = rootElement.getChild(CHANNEL);
		// This is the title directly under channel; an item's title has its own path below, so the
		// two never overwrite each other.
		channelElement.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.setTitle(body);
			}
		});
		Element itemElement = channelElement.getChild(ITEM);
		itemElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A new item is appended at each item start tag, so the child listeners that run
				// before the end tag all edit this item through size() - 1.
				result.getItems().add(new RSSItem());
			}
		});
		itemElement.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setTitle(body);
			}
		});
		itemElement.getChild(TOPLINE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setTopline(body);
			}
		});
		itemElement.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setDescription(body);
			}
		});
		itemElement.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setImage(body);
			}
		});
		itemElement.getChild(PUBDATE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setPubDate(body);
			}
		});
		itemElement.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setId(body);
			}
		});
		itemElement.getChild(LASTMODIFIED).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// An empty body keeps the item's existing value. Unparseable text is logged and
				// stored as 0, so 1700000000 is stored as-is and abc becomes 0.
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setLastModified(Long.parseLong(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setLastModified(0);
				}
			}
		});
		itemElement.getChild(NEWSTYPE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setNewstype(body);
			}
		});
		itemElement.getChild(TOP).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The same rule applies to every integer field that follows: empty text leaves the
				// field unchanged, and text that is not an int is stored as 0. So 2 gives 2, while
				// 2.5 or x give 0.
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setTop(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setTop(0);
				}
			}
		});
		itemElement.getChild(VIDEO).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setVideo(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setVideo(0);
				}
			}
		});
		itemElement.getChild(IMAGEGALLERY).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setImageGallery(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setImageGallery(0);
				}
			}
		});
		itemElement.getChild(SPECIALPOST).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setSpecialPost(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setSpecialPost(0);
				}
			}
		});
		itemElement.getChild(COMMENTS).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setCommentsCount(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setCommentsCount(0);
				}
			}
		});
		// TextElementListener is needed here because the link reads both its external attribute at
		// the start tag and its text at the end tag.
		itemElement.getChild(LINK).setTextElementListener(new TextElementListener() {
			@Override
			public void end(String body) {
				result.getItems().get(result.getItems().size() - 1).setLink(body);
			}

			@Override
			public void start(Attributes attributes) {
				// A missing external attribute makes getValue return null, which parseBoolean
				// treats as false. Only the text true, in any case, marks the link as external.
				result.getItems().get(result.getItems().size() - 1).setLinkExternal(
						Boolean.parseBoolean(attributes.getValue(ATTRIBUTE_EXTERNAL)));
			}
		});

		// count and average are read only when nested in rating inside an item; elsewhere they are
		// ignored.
		Element ratingElement = itemElement.getChild(RATING);
		ratingElement.getChild(RATING_COUNT).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1).setRatingCount(Integer.parseInt(body));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setRatingCount(0);
				}
			}
		});
		ratingElement.getChild(RATING_AVERAGE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					if (!TextUtils.isEmpty(body)) {
						result.getItems().get(result.getItems().size() - 1)
								.setRatingAverage(Float.parseFloat(body.replaceAll(",", ".")));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result.getItems().get(result.getItems().size() - 1).setRatingAverage(0);
				}
			}
		});

		itemElement.getChild(LANGS).getChild(LANGS_LANG).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Each lang element adds one entry, in document order, to the current item's
				// language list.
				result.getItems().get(result.getItems().size() - 1).getLanguages().add(body);
			}
		});

		// These are link elements nested in additionalLinks. They are a separate path from the
		// item's own link child, so the two sets of listeners do not clash.
		Element linkElement = itemElement.getChild(ADDITIONALLINKS).getChild(LINK);
		linkElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// An RSSLink is created at the start tag, so the description and url listeners
				// below can fill the last link of the last item.
				RSSLink rssLink = new RSSLink();
				rssLink.setExternal(Boolean.parseBoolean(attributes.getValue(ATTRIBUTE_EXTERNAL)));
				result.getItems().get(result.getItems().size() - 1).getAdditionalLinks().add(rssLink);
			}
		});
		linkElement.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems()
						.get(result.getItems().size() - 1).getAdditionalLinks()
						.get(result.getItems().get(result.getItems().size() - 1).getAdditionalLinks().size() - 1)
						.setDescription(body);
			}
		});
		linkElement.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getItems()
						.get(result.getItems().size() - 1).getAdditionalLinks()
						.get(result.getItems().get(result.getItems().size() - 1).getAdditionalLinks().size() - 1)
						.setUrl(body);
			}
		});

		// Tree for an error reply whose root is data instead of rss.
		final RootElement dataError = new RootElement(DATA);
		dataError.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Creating the ErrorData at the root start tag ensures getErrorData is non-null
				// when the error and valid children end.
				result.setErrorData(new ErrorData());
			}
		});
		dataError.getChild(ERROR).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.getErrorData().setError(body);
			}
		});
		dataError.getChild(VALID).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Empty text leaves the ErrorData default; only true in any case sets valid to
				// true.
				if (!TextUtils.isEmpty(body)) {
					result.getErrorData().setValid(Boolean.parseBoolean(body));
				}
			}
		});

		// The choice depends only on the exact leading characters. A document that opens with
		// <data> uses the error tree, and any other start, including an XML declaration or
		// whitespace, uses the rss tree.
		if (xmlData.startsWith("<" + DATA + ">")) {
			Xml.parse(xmlData, dataError.getContentHandler());
		} else {
			Xml.parse(xmlData, rootElement.getContentHandler());
		}

		// For an rss document errorData is left unset by this method; for a data document the item
		// list stays as the new RSSFeed created it.
		return result;
	}

}
