/*
 * Turns an article feed into an RSSArticle by registering listeners on Android SAX element trees
 * and feeding them the whole stream as one string. A reply that begins with a data element fills
 * the article's error data instead. Otherwise each item becomes a translation, and one shared
 * RSSArticleContentListParser writes that item's fields and numbered content parts into the
 * translation's content. Galleries, videos, subheaders, plain text, teasers and tabs all draw
 * positions from one running counter, so the separate part lists can be merged back into document
 * order. After parsing, Bayer News Channel translations are post-processed so that a gallery ahead
 * of a video loses its first image, or is removed if that was its only image.
 */
package de.jalnenor.bayerintouch.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import de.jalnenor.bayerintouch.data.ErrorData;
import de.jalnenor.bayerintouch.data.GalleryContentPart;
import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleComment;
import de.jalnenor.bayerintouch.data.RSSArticleContent;
import de.jalnenor.bayerintouch.data.RSSArticleImage;
import de.jalnenor.bayerintouch.data.RSSArticleRating;
import de.jalnenor.bayerintouch.data.RSSArticleTranslation;
import de.jalnenor.bayerintouch.data.RSSArticleVideo;
import de.jalnenor.bayerintouch.data.RSSLink;
import de.jalnenor.bayerintouch.data.SubheaderContentPart;
import de.jalnenor.bayerintouch.data.TabsContentPart;
import de.jalnenor.bayerintouch.data.TeaserContentPart;
import de.jalnenor.bayerintouch.data.TextContentPart;
import de.jalnenor.bayerintouch.data.VideoContentPart;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;

public class RSSArticleParser {
	
	/**
	 * Element and attribute names are matched exactly, case included, by the SAX element trees.
	 * LINK and ATTRIBUTE_LINK share a value, but one names an element inside a teaser's links and
	 * the other an attribute of item.
	 */
	private static final String HEADLINE = "headline";
	private static final String TOPLINE = "topline";
	private static final String TEASERTEXT = "teasertext";
	private static final String TEASERTEXTSHORT = "teasertextshort";
	private static final String TITLE = "title";
	private static final String NEWSTYPE = "newstype";
	private static final String NEWSTYPEID = "newstypeid";
	private static final String ID = "id";
	private static final String PUBDATE = "pubDate";
	private static final String LASTMODIFIED = "lastmodified";
	private static final String IMAGE = "image";
	private static final String IMAGES = "images";
	private static final String FILE = "file";
	private static final String URL = "url";
	private static final String FROM = "from";
	private static final String FILEZOOM = "filezoom";
	private static final String CAPTION = "caption";
	private static final String LINKDESCRIPTION = "linkDescription";
	private static final String MI24ID = "mi24Id";
	private static final String TITLESHORT = "titleshort";
	private static final String DATE = "date";
	private static final String DURATION = "duration";
	private static final String ATTRIBUTE_LANG = "lang";
	private static final String ATTRIBUTE_LINK = "link";
	private static final String SUBHEADLINE = "subheadline";
	private static final String COMMENTS = "comments";
	private static final String TEASER = "teaser";
	private static final String UNDERLINE = "underline";
	private static final String QUOTE = "quote";
	private static final String RATING = "rating";
	private static final String RATING_COUNT = "count";
	private static final String RATING_AVERAGE = "average";
	private static final String DESCRIPTION = "description";
	private static final String LINKS = "links";
	private static final String LINK = "link";
	private static final String COMMENT = "comment";
	private static final String TEXT = "text";
	private static final String PICTUREGALLERIES = "picturegalleries";
	private static final String PICTUREGALLERY = "picturegallery";
	
	/**
	 * Besides naming the element, parse uses this name to wrap element contents in CDATA, so it
	 * must stay the literal tag text used by the feed.
	 */
	private static final String PLAINTEXT = "plaintext";
	/**
	 * Root of a normal feed: rss, then channel, then items, with one item per translation.
	 */
	private static final String ROOT = "rss";
	private static final String CHANNEL = "channel";
	private static final String ITEMS = "items";
	private static final String ITEM = "item";
	private static final String VIDEOS = "videos";
	private static final String VIDEO = "video";
	private static final String TABS = "tabs";
	private static final String TAB = "tab";
	private static final String ATTRIBUTE_SHOWASACCORDION = "showasaccordion";
	
	//Error response elements
	private static final String DATA = "data";
	/**
	 * The error reply is a data root with error and valid children, handled by a separate element
	 * tree in parse.
	 */
	private static final String ERROR = "error";
	private static final String VALID = "valid";
	
	/**
	 * Every listener registered in parse writes into this object, so a second parse call on the
	 * same instance appends translations to the article already returned.
	 */
	private RSSArticle mArticle = new RSSArticle();

	/**
	 * Builds both element trees before reading any input, then reads the whole stream into memory
	 * and picks one tree by its first characters. Whatever the stream read or the SAX parse throws
	 * is passed on; on success the returned object is mArticle itself.
	 */
	public RSSArticle parse(InputStream inputStream) throws Exception {
		RootElement root = new RootElement(ROOT);
		Element channel = root.getChild(CHANNEL);
		// The channel title goes to the article, while titles inside an item are handled by the
		// content parser registered on the item element.
		channel.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mArticle.setTitle(body);
			}
		});
		Element items = channel.getChild(ITEMS);
		Element item = items.getChild(ITEM);
		// One content parser serves every item; the start listener below retargets it, so item
		// fields always land in the newest translation.
		final RSSArticleContentListParser parser = new RSSArticleContentListParser(item, true);
		item.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// A missing lang or link attribute makes getValue return null, and that null is
				// passed to the setter.
				RSSArticleTranslation translation = new RSSArticleTranslation();
				translation.setLanguage(attributes.getValue(ATTRIBUTE_LANG));
				translation.setLink(attributes.getValue(ATTRIBUTE_LINK));
				mArticle.getTranslations().add(translation);
				// This also resets the part counter to 0, so each translation numbers its parts
				// from zero.
				parser.setCurrentContent(translation.getContent());
			}
		});
		// ErrorData is created when data starts, so the error and valid listeners below always
		// find it.
		RootElement dataRootElement = new RootElement(DATA);
		dataRootElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				mArticle.setErrorData(new ErrorData());
			}
		});
		dataRootElement.getChild(ERROR).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mArticle.getErrorData().setError(body);
			}
		});
		dataRootElement.getChild(VALID).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// An empty valid element leaves ErrorData's own default; otherwise parseBoolean
				// gives true only for the text true in any case, and false for anything else.
				if (!TextUtils.isEmpty(body)) {
					mArticle.getErrorData().setValid(Boolean.parseBoolean(body));
				}
			}
		});
		// The whole body is needed as a string because the branch test and the CDATA rewrite both
		// work on text before SAX sees it.
		String data = IOUtils.toString(inputStream);
		// Only input starting with exactly <data> counts as an error reply; leading whitespace or
		// an XML declaration sends it down the rss branch.
		if (data.startsWith("<" + DATA + ">")) {
			Xml.parse(data, dataRootElement.getContentHandler());
		} else {
			// Wrapping plaintext contents in CDATA makes any markup inside them arrive as one raw
			// string in the end listener instead of being parsed as child elements. Only the bare
			// tag without attributes is matched, and the pattern has no regex metacharacters.
			// Teaser plaintext is wrapped the same way.
			data = data.replaceAll("<" + PLAINTEXT + ">", "<" + PLAINTEXT + "><![CDATA[");
			data = data.replaceAll("</" + PLAINTEXT + ">", "]]></" + PLAINTEXT + ">");
			Xml.parse(data, root.getContentHandler());
			//in BNC articles, drop the first image of the gallery preceding each video part
			processBNCArticle(mArticle);
		}
		return mArticle;
	}
	
	//Processing of Bayer News Channel articles
	private void processBNCArticle(RSSArticle article) {
		// Only translations of the Bayer News Channel type change. For each video part, the
		// nearest gallery before it that no earlier video has claimed loses its first image, or is
		// removed if that was its only image. Example: gallery(0, 3 images), text(1), video(2)
		// leaves the gallery with 2 images at position 0.
		for (RSSArticleTranslation translation : article.getTranslations()) {
			RSSArticleContent content = translation.getContent();
			// The type name is matched ignoring case.
			if (content.getNewstype().equalsIgnoreCase("Bayer News Channel")) {
				// Counts the parts of all six indexed lists; comments and the rating carry no
				// position and are not counted. Positions run from 0 to partsCount - 1 because
				// each part took the next counter value.
				int partsCount = content.getGalleryParts().size() + content.getSubheaderParts().size() + content.getTextParts().size() + 
						content.getTabsParts().size() + content.getVideoParts().size() + content.getTeaserParts().size(); 
				// The most recent gallery seen in position order that no video has used yet.
				GalleryContentPart lastGallery = null;
				for (int i = 0; i < partsCount; i++) {
					// Each list is scanned for the part at position i. Every part took its own
					// counter value, so at most one list holds that position, and the break stops
					// at the first match.
					for (int j = 0; j < content.getGalleryParts().size(); j++) {
						GalleryContentPart galleryPart = content.getGalleryParts().get(j);
						if (galleryPart.getIndex() == i) {
							lastGallery = galleryPart;
							break;
						}
					}
					for (int j = 0; j < content.getVideoParts().size(); j++) {
						VideoContentPart videoPart = content.getVideoParts().get(j);
						if (videoPart.getIndex() == i) {
							// A video with no unclaimed gallery before it changes nothing.
							if (lastGallery != null) {
								if (lastGallery.getImages().size() > 1) {
									// Removes the first image, so a gallery of 3 images ahead of a
									// video keeps the last 2.
									lastGallery.getImages().remove(0);
								} else if (lastGallery.getImages().size() == 1) {
									// Indexes are shifted while the gallery is still in its list
									// and counted in partsCount. The gallery's own index is
									// decremented too, which has no effect because it is dropped
									// on the next line. The part after the video is now at i, so
									// i is visited again.
									shiftPartIndexes(content, lastGallery.getIndex());
									content.getGalleryParts().remove(lastGallery);
									// Example: gallery(0, 1 image), video(1), text(2), with i = 1.
									// After the shift the video is at 0 and the text at 1, the
									// gallery is gone, and i drops to 0 so the loop's increment
									// revisits 1, which is now the text.
									i--;
								}
								// Clearing it means a gallery is trimmed for at most one video;
								// with gallery, video, video only the first video trims it.
								lastGallery = null;
							}
							// Only one video can sit at position i.
							break;
						}
					}
				}
			}
		}
	}
	
	//After the removal of a part, move the index of every part from the given index on back by 1
	private void shiftPartIndexes(RSSArticleContent content, int index) {
		// Counted while the removed part is still in its list, so the highest position from before
		// the removal is reached. Example with index 0 and parts at 0, 1 and 2: they end at -1, 0
		// and 1.
		int partsCount = content.getGalleryParts().size() + content.getSubheaderParts().size() + content.getTextParts().size() + 
				content.getTabsParts().size() + content.getVideoParts().size() + content.getTeaserParts().size(); 
		// Ascending order matters: a part moved from i to i - 1 is not met again, because later
		// passes only look for larger positions, so each part moves once.
		for (int i = index; i < partsCount; i++) {
			for (int j = 0; j < content.getSubheaderParts().size(); j++) {
				SubheaderContentPart subheaderPart = content.getSubheaderParts().get(j);
				if (subheaderPart.getIndex() == i) {
					subheaderPart.setIndex(i - 1);
					break;
				}
			}
			for (int j = 0; j < content.getTextParts().size(); j++) {
				TextContentPart textPart = content.getTextParts().get(j);
				if (textPart.getIndex() == i) {
					textPart.setIndex(i - 1);
					break;
				}
			}
			for (int j = 0; j < content.getGalleryParts().size(); j++) {
				GalleryContentPart galleryPart = content.getGalleryParts().get(j);
				if (galleryPart.getIndex() == i) {
					galleryPart.setIndex(i - 1);
					break;
				}
			}
			for (int j = 0; j < content.getTabsParts().size(); j++) {
				TabsContentPart tabsPart = content.getTabsParts().get(j);
				if (tabsPart.getIndex() == i) {
					tabsPart.setIndex(i - 1);
					break;
				}
			}
			for (int j = 0; j < content.getVideoParts().size(); j++) {
				VideoContentPart videoPart = content.getVideoParts().get(j);
				if (videoPart.getIndex() == i) {
					videoPart.setIndex(i - 1);
					break;
				}
			}
			for (int j = 0; j < content.getTeaserParts().size(); j++) {
				TeaserContentPart teaserPart = content.getTeaserParts().get(j);
				if (teaserPart.getIndex() == i) {
					teaserPart.setIndex(i - 1);
					break;
				}
			}
		}
	}
	
	/**
	 * Registers listeners for all article content children under one parent element and writes
	 * them into whichever RSSArticleContent is current. The mCurrent fields carry state from a
	 * start listener to the end listeners of its children, which works because SAX delivers events
	 * one by one in document order. setCurrentContent must be called before the parent's first
	 * child ends, or the listeners meet a null content.
	 */
	static class RSSArticleContentListParser {
		RSSArticleContent mCurrentContent = null;
		RSSArticleImage mCurrentImage = null;
	    GalleryContentPart mCurrentGallery = null;
	    RSSArticleVideo mCurrentVideo = null;
	    /**
	     * The video part that collects the videos of one video or videos element, as opposed to
	     * mCurrentVideo, the single video being filled.
	     */
	    VideoContentPart mCurrentVideos = null;
	    TabsContentPart mCurrentTabsPart = null;
	    /**
	     * Shared by the content rating and comment ratings; each rating start replaces it.
	     */
	    RSSArticleRating mCurrentRating = null;
	    RSSArticleComment mCurrentComment = null;
	    RSSArticleComment mCurrentQuote = null;
	    RSSLink mCurrentLink = null;
	    TeaserContentPart mCurrentTeaser = null;
	    /**
	     * Parser for tab contents, present only when processChildren is true.
	     */
	    RSSArticleContentListParser mChildParser = null;
	    /**
	     * Next position for an indexed part. Every part type draws from this counter, giving one
	     * order across the separate lists.
	     */
	    int mCurrentIndex = 0;
	    
		/**
		 * With processChildren false no tabs listeners are registered, so tabs inside a tab are
		 * ignored.
		 */
		public RSSArticleContentListParser(Element parent, boolean processChildren) {
			// Each simple field below is a direct child of parent, and its text is passed to the
			// matching setter of the current content when the element ends.
			parent.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setTitle(body);
				}
			});
			parent.getChild(LINKDESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setLinkDescription(body);
				}
			});
			parent.getChild(TOPLINE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setTopline(body);
				}
			});
			parent.getChild(UNDERLINE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setUnderline(body);
				}
			});
			parent.getChild(TEASERTEXT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setTeaserText(body);
				}
			});
			parent.getChild(TEASERTEXTSHORT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setTeaserTextShort(body);
				}
			});
			parent.getChild(NEWSTYPE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setNewstype(body);
				}
			});
			parent.getChild(NEWSTYPEID).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setNewstypeId(body);
				}
			});
			parent.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setId(body);
				}
			});
			parent.getChild(PUBDATE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setPubDate(body);
				}
			});
			parent.getChild(LASTMODIFIED).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentContent.setLastModified(body);
				}
			});
			Element rating = parent.getChild(RATING);
			rating.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					// A new rating is attached at start, so the count and average children always
					// have a target.
					mCurrentRating = new RSSArticleRating();
					mCurrentContent.setRatingPart(mCurrentRating);
				}
			});
			rating.getChild(RATING_COUNT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					try {
						// Empty count text leaves the rating's default; text that is not an
						// integer, such as 4.5, is logged and stored as 0.
						if (!TextUtils.isEmpty(body)) {
							mCurrentRating.setRatingCount(Integer.parseInt(body));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCurrentRating.setRatingCount(0);
					}
				}
			});
			rating.getChild(RATING_AVERAGE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					try {
						if (!TextUtils.isEmpty(body)) {
						    // Comma decimals are turned into dots before parsing, so 4,5 becomes
						    // 4.5; unparseable text is logged and stored as 0.
						    body = body.replaceAll(",", ".");
							mCurrentRating.setRatingAverage(Float.parseFloat(body));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCurrentRating.setRatingAverage(0f);
					}
				}
			});
			
			Element image = parent.getChild(IMAGE);
			// A lone image directly under the parent becomes a gallery of one image and takes a
			// position of its own.
			image.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentGallery = new GalleryContentPart();
					mCurrentGallery.setIndex(mCurrentIndex++);
					mCurrentContent.getGalleryParts().add(mCurrentGallery);
					mCurrentImage = new RSSArticleImage();
					mCurrentGallery.getImages().add(mCurrentImage);
				}
			});
			image.getChild(FILE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFile(body);
				}
			});
			image.getChild(FILEZOOM).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFileZoom(body);
				}
			});
			image.getChild(CAPTION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setCaption(body);
				}
			});
			Element images = parent.getChild(IMAGES);
			// An images wrapper makes one gallery at its start; each image child below adds to
			// that gallery instead of making a new one.
			images.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentGallery = new GalleryContentPart();
					mCurrentGallery.setIndex(mCurrentIndex++);
					mCurrentContent.getGalleryParts().add(mCurrentGallery);
				}
			});
			image = images.getChild(IMAGE);
			image.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentImage = new RSSArticleImage();
					mCurrentGallery.getImages().add(mCurrentImage);
				}
			});
			image.getChild(FILE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFile(body);
				}
			});
			image.getChild(FILEZOOM).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFileZoom(body);
				}
			});
			image.getChild(CAPTION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setCaption(body);
				}
			});
			Element video = parent.getChild(VIDEO);
			// A lone video becomes a video part holding one video, just as a lone image becomes a
			// gallery.
			video.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentVideos = new VideoContentPart();
					mCurrentVideos.setIndex(mCurrentIndex++);
					mCurrentContent.getVideoParts().add(mCurrentVideos);
					mCurrentVideo = new RSSArticleVideo();
					mCurrentVideos.getVideos().add(mCurrentVideo);
				}
			});
			// A video's image is taken only as the element's text.
			video.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setImage(body);
				}
			});
			video.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setTitle(body);
				}
			});
			video.getChild(TITLESHORT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setTitleShort(body);
				}
			});
			video.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setDate(body);
				}
			});
			video.getChild(DURATION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setDuration(body);
				}
			});
			video.getChild(MI24ID).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setId(body);
				}
			});
			
			Element videos = parent.getChild(VIDEOS);
			// A videos wrapper makes one part at its start, and each video child below appends to
			// it.
			videos.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentVideos = new VideoContentPart();
					mCurrentVideos.setIndex(mCurrentIndex++);
					mCurrentContent.getVideoParts().add(mCurrentVideos);
				}
			});
			video = videos.getChild(VIDEO);
			video.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentVideo = new RSSArticleVideo();
					mCurrentVideos.getVideos().add(mCurrentVideo);
				}
			});
			video.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setImage(body);
				}
			});
			video.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setTitle(body);
				}
			});
			video.getChild(TITLESHORT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setTitleShort(body);
				}
			});
			video.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setDate(body);
				}
			});
			video.getChild(DURATION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setDuration(body);
				}
			});
			video.getChild(MI24ID).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentVideo.setId(body);
				}
			});
			
			// Galleries nested in picturegalleries are handled like a top-level images element.
			// The picturegallery element itself gets no listener, so only its images child creates
			// a gallery and takes a position.
			Element galleries = parent.getChild(PICTUREGALLERIES);
			Element gallery = galleries.getChild(PICTUREGALLERY);
			images = gallery.getChild(IMAGES);
			images.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentGallery = new GalleryContentPart();
					mCurrentGallery.setIndex(mCurrentIndex++);
					mCurrentContent.getGalleryParts().add(mCurrentGallery);
				}
			});
			image = images.getChild(IMAGE);
			image.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentImage = new RSSArticleImage();
					mCurrentGallery.getImages().add(mCurrentImage);
				}
			});
			image.getChild(FILE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFile(body);
				}
			});
			image.getChild(FILEZOOM).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setFileZoom(body);
				}
			});
			image.getChild(CAPTION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentImage.setCaption(body);
				}
			});
		    
		    Element subheader = parent.getChild(SUBHEADLINE);
		    // Subheadlines and plain text create their part at the end, since their whole content
		    // is the text body. They take their position when the element closes, which still
		    // keeps document order because these elements hold no other parts.
		    subheader.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					SubheaderContentPart subheaderPart = new SubheaderContentPart();
					subheaderPart.setIndex(mCurrentIndex++);
					subheaderPart.setSubheader(body);
					mCurrentContent.getSubheaderParts().add(subheaderPart);
				}
			});
		    
		    Element plainText = parent.getChild(PLAINTEXT);
		    plainText.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					// The body is the raw CDATA text from parse, markup included.
					TextContentPart textPart = new TextContentPart();
					textPart.setIndex(mCurrentIndex++);
					textPart.setText(body);
					mCurrentContent.getTextParts().add(textPart);
				}
			});
		    
		    Element commentsElement = parent.getChild(COMMENTS);
		    Element commentElement = commentsElement.getChild(COMMENT);
		    // Comments are kept in order but get no position, so they are not merged with the
		    // indexed parts.
		    commentElement.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentComment = new RSSArticleComment();
					mCurrentContent.getCommentsPart().add(mCurrentComment);
				}
			});
		    commentElement.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentComment.setDate(body);
				}
			});
		    commentElement.getChild(FROM).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentComment.setFrom(body);
				}
			});
		    commentElement.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentComment.setText(body);
				}
			});
		    // A comment's rating reuses mCurrentRating. The content rating set earlier stays
		    // attached to the content, so only later writes are redirected.
		    commentElement.getChild(RATING).setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentRating = new RSSArticleRating();
					mCurrentComment.setRating(mCurrentRating);
				}
			});
		    commentElement.getChild(RATING).getChild(RATING_COUNT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					try {
						if (!TextUtils.isEmpty(body)) {
							mCurrentRating.setRatingCount(Integer.parseInt(body));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCurrentRating.setRatingCount(0);
					}
				}
			});
		    commentElement.getChild(RATING).getChild(RATING_AVERAGE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					try {
						if (!TextUtils.isEmpty(body)) {
						    body = body.replaceAll(",", ".");
							mCurrentRating.setRatingAverage(Float.parseFloat(body));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCurrentRating.setRatingAverage(0f);
					}
				}
			});
		    // A quote is another RSSArticleComment attached to the current comment; its date, from
		    // and text fill only the quote.
		    Element quoteElement = commentElement.getChild(QUOTE);
		    quoteElement.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentQuote = new RSSArticleComment();
					mCurrentComment.setQuote(mCurrentQuote);
				}
			});
		    quoteElement.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentQuote.setDate(body);
				}
			});
		    quoteElement.getChild(FROM).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentQuote.setFrom(body);
				}
			});
		    quoteElement.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentQuote.setText(body);
				}
			});
		    Element teaser = parent.getChild(TEASER);
		    // A teaser takes a position at start. Its topline, image and plaintext children are
		    // separate from the content's own because they are registered under teaser.
		    teaser.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentTeaser = new TeaserContentPart();
					mCurrentTeaser.setIndex(mCurrentIndex++);
					mCurrentContent.getTeaserParts().add(mCurrentTeaser);
				}
			});
		    teaser.getChild(TOPLINE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentTeaser.setTopline(body);
				}
			});
		    teaser.getChild(HEADLINE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentTeaser.setHeadline(body);
				}
			});
		    teaser.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentTeaser.setImage(body);
				}
			});
		    teaser.getChild(PLAINTEXT).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentTeaser.setPlainText(body);
				}
			});
		    Element linksElement = teaser.getChild(LINKS);
		    Element linkElement = linksElement.getChild(LINK);
		    // Each link element appends a new RSSLink to the current teaser's list before its url
		    // and description end.
		    linkElement.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					mCurrentLink = new RSSLink();
					mCurrentTeaser.getLinks().add(mCurrentLink);
				}
			});
		    linkElement.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentLink.setUrl(body);
				}
			});
		    linkElement.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					mCurrentLink.setDescription(body);
				}
			});
		    // Only the top parser handles tabs; the child parser is built with false, so a tabs
		    // element inside a tab gets no listener and is skipped.
		    if (processChildren) {
		    	Element tabsRoot = parent.getChild(TABS);
			    Element tabElement = tabsRoot.getChild(TAB);
			    // Built here so that its listeners are registered on tab before parsing starts; it
			    // writes into whichever tab setCurrentContent last named.
			    mChildParser  = new RSSArticleContentListParser(tabElement, false);
			    tabsRoot.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// The tabs element takes one position in the parent order; a missing
						// showasaccordion attribute parses as false.
						mCurrentTabsPart = new TabsContentPart();
						mCurrentTabsPart.setIndex(mCurrentIndex++);
						mCurrentTabsPart.setShowAsAccordeon(Boolean.parseBoolean(attributes.getValue(ATTRIBUTE_SHOWASACCORDION)));
						mCurrentContent.getTabsParts().add(mCurrentTabsPart);
					}
				});
			    tabElement.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// Each tab is a full RSSArticleContent. Retargeting the child parser
						// resets its counter, so each tab numbers its parts from 0.
						RSSArticleContent tab = new RSSArticleContent();
						mCurrentTabsPart.getTabs().add(tab);
						mChildParser.setCurrentContent(tab);
					}
				});
		    }
		}
		
		/**
		 * Switching content and zeroing the counter together keep positions relative to one
		 * content; the previous content keeps the parts already added to it.
		 */
		public void setCurrentContent(RSSArticleContent content) {
			mCurrentContent = content;
			mCurrentIndex = 0;
		}
	}

}
