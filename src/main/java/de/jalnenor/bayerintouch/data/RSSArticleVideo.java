package de.jalnenor.bayerintouch.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Video of an article. The id is either a video service id or a full YouTube link.
 */
public class RSSArticleVideo implements Parcelable {

	private static final String YOUTUBE_THUMBNAIL_URL_TEMPLATE = "https://img.youtube.com/vi/%s/0.jpg";

	private String mId;
	private String mImage;
	private String mTitle;
	private String mTitleShort;
	private String mDate;
	private String mDuration;

	public RSSArticleVideo() {

	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public RSSArticleVideo(Parcel in) {
		setId(in.readString());
		setImage(in.readString());
		setTitle(in.readString());
		setTitleShort(in.readString());
		setDate(in.readString());
		setDuration(in.readString());
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getImage() {
		return mImage;
	}

	/**
	 * As RSSArticleImage's file: a host-relative path gets the intranet host prefixed.
	 */
	public void setImage(String image) {
		if (!TextUtils.isEmpty(image) && !image.startsWith("http:") && !image.startsWith("https:")) {
			image = "http://intranet.example" + image;
		}
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitleShort() {
		return mTitleShort;
	}

	public void setTitleShort(String titleShort) {
		mTitleShort = titleShort;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	/**
	 * True when the id is a youtube.com or youtu.be link rather than a video service id.
	 */
	public boolean isYoutubeLink() {
		return mId != null && (mId.contains("youtube.com") || mId.contains("youtu.be"));
	}

	/**
	 * The video id is the link's v parameter ("watch?v=abc") or else its last path segment
	 * ("youtu.be/abc", "embed/abc"); both give https://img.youtube.com/vi/abc/0.jpg.
	 */
	public String getYoutubeThumbnail() {
		Uri uri = Uri.parse(getId());
		String videoId = uri.getQueryParameter("v");
		if (videoId == null) {
			videoId = uri.getLastPathSegment();
		}
		return String.format(YOUTUBE_THUMBNAIL_URL_TEMPLATE, videoId);
	}

	/**
	 * Example: an image of "http://host/a.jpg" at width 612 gives "http://host/a.jpg?w=612".
	 */
	public String getImageWithWidthPx(final int widthPx) {
		return getImage() + "?w=" + widthPx;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getImage());
		dest.writeString(getTitle());
		dest.writeString(getTitleShort());
		dest.writeString(getDate());
		dest.writeString(getDuration());
	}

	public static final Parcelable.Creator<RSSArticleVideo> CREATOR = new Parcelable.Creator<RSSArticleVideo>() {
		@Override
		public RSSArticleVideo[] newArray(int size) {
			return new RSSArticleVideo[size];
		}

		@Override
		public RSSArticleVideo createFromParcel(Parcel source) {
			return new RSSArticleVideo(source);
		}
	};

}
