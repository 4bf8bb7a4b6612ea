/*
 * Extends a bookmarkable item with feed-specific flags and counters (news type, top, gallery,
 * video, special post, comments, rating) plus extra links. An item can be copied from another item
 * or rebuilt from a Parcel. The base class writes and reads its own fields first, then this class
 * appends its own in a fixed order.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RSSItem extends BookmarkableItem {

	/**
	 * Defaults to an empty string rather than null, but setNewstype stores whatever is passed,
	 * including null.
	 */
	private String mNewstype = "";
	private int mTop;
	private int mImageGallery;
	private int mVideo;
	private int specialPost;
	private int commentsCount;
	private int ratingCount;
	private float ratingAverage;
	private List<RSSLink> mAdditionalLinks = new ArrayList<RSSLink>();

	public RSSItem() {
	}

	/**
	 * Copies every field of a non-null source, while a null source leaves the defaults. The
	 * additional-links list is taken by reference, so both items share one list and changes made
	 * through either show in both.
	 */
	public RSSItem(RSSItem item) {
		super(item);

		if (item != null) {
			setNewstype(item.getNewstype());
			setTop(item.getTop());
			setImageGallery(item.getImageGallery());
			setVideo(item.getVideo());
			setSpecialPost(item.getSpecialPost());
			setCommentsCount(item.getCommentsCount());
			setRatingCount(item.getRatingCount());
			setRatingAverage(item.getRatingAverage());
			setAdditionalLinks(item.getAdditionalLinks());
		}
	}

	/**
	 * Reads video before image gallery, matching writeToParcel. The reading order must stay
	 * identical to the writing order field by field, because Parcel values carry no names.
	 */
	public RSSItem(Parcel in) {
		super(in);

		setNewstype(in.readString());
		setTop(in.readInt());
		setVideo(in.readInt());
		setImageGallery(in.readInt());
		setSpecialPost(in.readInt());
		setCommentsCount(in.readInt());
		setRatingCount(in.readInt());
		setRatingAverage(in.readFloat());
		// Fills the list created by the field initializer in place with RSSLink entries.
		in.readTypedList(getAdditionalLinks(), RSSLink.CREATOR);
	}

	public String getNewstype() {
		return mNewstype;
	}

	public void setNewstype(String newstype) {
		mNewstype = newstype;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getImageGallery() {
		return mImageGallery;
	}

	public void setImageGallery(int imageGallery) {
		mImageGallery = imageGallery;
	}

	public int getVideo() {
		return mVideo;
	}

	public void setVideo(int video) {
		mVideo = video;
	}

	public int getSpecialPost() {
		return specialPost;
	}

	public void setSpecialPost(int specialPost) {
		this.specialPost = specialPost;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public float getRatingAverage() {
		return ratingAverage;
	}

	public void setRatingAverage(float ratingAverage) {
		this.ratingAverage = ratingAverage;
	}

	public List<RSSLink> getAdditionalLinks() {
		return mAdditionalLinks;
	}

	public void setAdditionalLinks(List<RSSLink> additionalLinks) {
		mAdditionalLinks = additionalLinks;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(getNewstype());
		dest.writeInt(getTop());
		dest.writeInt(getVideo());
		dest.writeInt(getImageGallery());
		dest.writeInt(getSpecialPost());
		dest.writeInt(getCommentsCount());
		dest.writeInt(getRatingCount());
		dest.writeFloat(getRatingAverage());
		dest.writeTypedList(getAdditionalLinks());
	}

	public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() {
		@Override
		public RSSItem[] newArray(int size) {
			return new RSSItem[size];
		}

		@Override
		public RSSItem createFromParcel(Parcel source) {
			return new RSSItem(source);
		}
	};

}
