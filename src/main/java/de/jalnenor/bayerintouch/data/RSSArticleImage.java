/*
 * Holds one article image as a full-size file URL, a zoom URL and a caption, and passes it between
 * Android components as a Parcelable. The parcel constructor goes through the same setters as
 * other callers, so relative paths are made absolute on every path into the object.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RSSArticleImage implements Parcelable {

	private String mFile;
	private String mFileZoom;
	private String mCaption;

	public RSSArticleImage() {

	}

	public RSSArticleImage(Parcel in) {
		setFile(in.readString());
		setFileZoom(in.readString());
		setCaption(in.readString());
	}

	public String getFile() {
		return mFile;
	}

	/**
	 * A non-empty value not starting with http: or https: gets the fixed host prefixed, so
	 * "/img/a.jpg" becomes that host followed by "/img/a.jpg". Null and empty values are stored as
	 * given.
	 */
	public void setFile(String file) {
		if (!TextUtils.isEmpty(file) && !file.startsWith("http:") && !file.startsWith("https:")) {
			file = "http://intranet.example" + file;
		}

		mFile = file;
	}

	public String getFileZoom() {
		return mFileZoom;
	}

	public void setFileZoom(String fileZoom) {
		if (!TextUtils.isEmpty(fileZoom)&& !fileZoom.startsWith("http:") && !fileZoom.startsWith("https:")) {
			fileZoom = "http://intranet.example" + fileZoom;
		}

		mFileZoom = fileZoom;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String caption) {
		mCaption = caption;
	}

	/**
	 * Appends a width query to the stored file URL, so a width of 300 gives the file URL followed
	 * by "?w=300".
	 */
	public String getImageWithWidthPx(final int widthPx) {
        return getFile() + "?w=" + widthPx;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getFile());
		dest.writeString(getFileZoom());
		dest.writeString(getCaption());
	}

	public static final Parcelable.Creator<RSSArticleImage> CREATOR = new Parcelable.Creator<RSSArticleImage>() {
		@Override
		public RSSArticleImage[] newArray(int size) {
			return new RSSArticleImage[size];
		}

		@Override
		public RSSArticleImage createFromParcel(Parcel source) {
			return new RSSArticleImage(source);
		}
	};

}
