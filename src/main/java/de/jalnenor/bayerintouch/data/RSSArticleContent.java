/*
 * Models the full body of one article: header texts and metadata, its content parts split into
 * separate lists by kind (gallery, text, subheader, tabs, video, teaser), one optional rating and
 * a list of comments. Each part carries its own index value, which the helper methods read across
 * the separate lists. The private parcel constructor and writeToParcel walk all fields in one
 * fixed order, so a new field must go at the same spot in both. getAllMediaIndexes gathers the
 * indexes of the video and gallery parts, and getLastPlaintextIndex finds the last text part's
 * index.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RSSArticleContent implements Parcelable {
	private String mLinkDescription;
	private String mTitle;
	private String mTopline;
	private String mUnderline;
	private String mTeaserText;
	private String mTeaserTextShort;
	private String mNewstype;
	private String mNewstypeId;
	private String mId;
	private String mPubDate;
	/**
	 * Kept as a String here, unlike the long last-modified value in BookmarkableItem.
	 */
	private String mLastModified;
	private ArrayList<GalleryContentPart> mGalleryParts = new ArrayList<GalleryContentPart>();
	private ArrayList<TextContentPart> mTextParts = new ArrayList<TextContentPart>();
	private ArrayList<SubheaderContentPart> mSubheaderParts = new ArrayList<SubheaderContentPart>();
	private ArrayList<TabsContentPart> mTabsParts = new ArrayList<TabsContentPart>();
	private ArrayList<VideoContentPart> mVideoParts = new ArrayList<VideoContentPart>();
	private ArrayList<TeaserContentPart> mTeaserParts = new ArrayList<TeaserContentPart>();
	/**
	 * Null until a rating is set. writeParcelable and readParcelable carry the null through a
	 * parcel.
	 */
	private RSSArticleRating mRatingPart = null;
	private ArrayList<RSSArticleComment> mCommentsPart = new ArrayList<RSSArticleComment>();

	public RSSArticleContent() {

	}

	/**
	 * Reads the scalar fields, then each typed list, the rating and the comments, in
	 * writeToParcel's order. The typed lists are appended to the empty lists created by the field
	 * initializers.
	 */
	private RSSArticleContent(Parcel parcel) {
		setLinkDescription(parcel.readString());
		setTitle(parcel.readString());
		setTopline(parcel.readString());
		setUnderline(parcel.readString());
		setTeaserText(parcel.readString());
		setTeaserTextShort(parcel.readString());
		setNewstype(parcel.readString());
		setNewstypeId(parcel.readString());
		setId(parcel.readString());
		setPubDate(parcel.readString());
		setLastModified(parcel.readString());
		parcel.readTypedList(getGalleryParts(), GalleryContentPart.CREATOR);
		parcel.readTypedList(getTextParts(), TextContentPart.CREATOR);
		parcel.readTypedList(getSubheaderParts(), SubheaderContentPart.CREATOR);
		parcel.readTypedList(getTabsParts(), TabsContentPart.CREATOR);
		parcel.readTypedList(getVideoParts(), VideoContentPart.CREATOR);
		parcel.readTypedList(getTeaserParts(), TeaserContentPart.CREATOR);
		setRatingPart((RSSArticleRating) parcel.readParcelable(RSSArticleRating.class
				.getClassLoader()));
		parcel.readTypedList(getCommentsPart(), RSSArticleComment.CREATOR);
	}

	public static final Parcelable.Creator<RSSArticleContent> CREATOR = new Parcelable.Creator<RSSArticleContent>() {
		@Override
		public RSSArticleContent createFromParcel(Parcel source) {
			return new RSSArticleContent(source);
		}

		@Override
		public RSSArticleContent[] newArray(int size) {
			return new RSSArticleContent[size];
		}
	};

	public String getLinkDescription() {
		return mLinkDescription;
	}

	public void setLinkDescription(String linkDescription) {
		mLinkDescription = linkDescription;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTopline() {
		return mTopline;
	}

	public void setTopline(String topline) {
		mTopline = topline;
	}

	public String getUnderline() {
		return mUnderline;
	}

	public void setUnderline(String underline) {
		mUnderline = underline;
	}

	public String getTeaserText() {
		return mTeaserText;
	}

	public void setTeaserText(String teaserText) {
		mTeaserText = teaserText;
	}

	public String getTeaserTextShort() {
		return mTeaserTextShort;
	}

	public void setTeaserTextShort(String teaserTextShort) {
		mTeaserTextShort = teaserTextShort;
	}

	public String getNewstype() {
		return mNewstype;
	}

	public void setNewstype(String newstype) {
		mNewstype = newstype;
	}

	public String getNewstypeId() {
		return mNewstypeId;
	}

	public void setNewstypeId(String newstypeId) {
		mNewstypeId = newstypeId;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}

	public String getLastModified() {
		return mLastModified;
	}

	public void setLastModified(String lastModified) {
		mLastModified = lastModified;
	}

	public ArrayList<GalleryContentPart> getGalleryParts() {
		return mGalleryParts;
	}

	public void setGalleryParts(ArrayList<GalleryContentPart> galleryParts) {
		mGalleryParts = galleryParts;
	}

	public ArrayList<TextContentPart> getTextParts() {
		return mTextParts;
	}

	public void setTextParts(ArrayList<TextContentPart> textParts) {
		mTextParts = textParts;
	}

	public ArrayList<SubheaderContentPart> getSubheaderParts() {
		return mSubheaderParts;
	}

	public void setSubheaderParts(ArrayList<SubheaderContentPart> subheaderParts) {
		mSubheaderParts = subheaderParts;
	}

	public ArrayList<TabsContentPart> getTabsParts() {
		return mTabsParts;
	}

	public void setTabsParts(ArrayList<TabsContentPart> tabsParts) {
		mTabsParts = tabsParts;
	}

	public ArrayList<VideoContentPart> getVideoParts() {
		return mVideoParts;
	}

	public void setVideoParts(ArrayList<VideoContentPart> videoParts) {
		mVideoParts = videoParts;
	}

	public ArrayList<TeaserContentPart> getTeaserParts() {
		return mTeaserParts;
	}

	public void setTeaserParts(ArrayList<TeaserContentPart> teaserParts) {
		mTeaserParts = teaserParts;
	}

	public RSSArticleRating getRatingPart() {
		return mRatingPart;
	}

	public void setRatingPart(RSSArticleRating ratingPart) {
		mRatingPart = ratingPart;
	}

	public ArrayList<RSSArticleComment> getCommentsPart() {
		return mCommentsPart;
	}

	public void setCommentsPart(ArrayList<RSSArticleComment> commentsPart) {
		mCommentsPart = commentsPart;
	}

	/**
	 * Collects the index of every video part and every gallery part, then sorts them ascending.
	 * Example: videos at 5 and 2 and a gallery at 3 give [2, 3, 5]. A null list is skipped, so the
	 * result is empty when neither kind is present. Equal indexes appear once per part.
	 */
	public List<Integer> getAllMediaIndexes() {
		List<Integer> mediaIndexes = new ArrayList<Integer>();
		if (getVideoParts() != null) {
			for (VideoContentPart video : getVideoParts()) {
				mediaIndexes.add(video.getIndex());
			}
		}
		if (getGalleryParts() != null) {
			for (GalleryContentPart gallery : getGalleryParts()) {
				mediaIndexes.add(gallery.getIndex());
			}
		}
		Collections.sort(mediaIndexes);
		return mediaIndexes;
	}

	/**
	 * Returns the index of the last text part in list order, not the largest index. Returns -1
	 * when the list is null or empty. Example: text parts indexed 1, 4, 6 give 6.
	 */
	public int getLastPlaintextIndex() {
		int idx = -1;
		if (getTextParts() != null && getTextParts().size() > 0) {
			int count = getTextParts().size();
			idx = getTextParts().get(count - 1).getIndex();
		}
		return idx;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Uses the same field order as the parcel constructor, so a change here needs the matching
	 * change there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLinkDescription());
		dest.writeString(getTitle());
		dest.writeString(getTopline());
		dest.writeString(getUnderline());
		dest.writeString(getTeaserText());
		dest.writeString(getTeaserTextShort());
		dest.writeString(getNewstype());
		dest.writeString(getNewstypeId());
		dest.writeString(getId());
		dest.writeString(getPubDate());
		dest.writeString(getLastModified());
		dest.writeTypedList(getGalleryParts());
		dest.writeTypedList(getTextParts());
		dest.writeTypedList(getSubheaderParts());
		dest.writeTypedList(getTabsParts());
		dest.writeTypedList(getVideoParts());
		dest.writeTypedList(getTeaserParts());
		dest.writeParcelable(getRatingPart(), flags);
		dest.writeTypedList(getCommentsPart());
	}
}
