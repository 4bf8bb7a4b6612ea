package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link with its description. External links open their URL directly; internal ones are
 * articles of the app.
 */
public class RSSLink implements Parcelable {

	private String mUrl;
	private String mDescription;
	private boolean mExternal;

	public RSSLink() {

	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public RSSLink(Parcel in) {
		setUrl(in.readString());
		setDescription(in.readString());
		// The boolean travels as an int, 1 meaning true.
		setExternal(in.readInt() == 1);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public boolean isExternal() {
		return mExternal;
	}

	public void setExternal(boolean external) {
		mExternal = external;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getUrl());
		dest.writeString(getDescription());
		dest.writeInt(isExternal() ? 1 : 0);
	}

	public static final Parcelable.Creator<RSSLink> CREATOR = new Parcelable.Creator<RSSLink>() {
		@Override
		public RSSLink[] newArray(int size) {
			return new RSSLink[size];
		}

		@Override
		public RSSLink createFromParcel(Parcel source) {
			return new RSSLink(source);
		}
	};

}
