/*
 * Represents one language version of an article: a language value, a link and its structured
 * content. The content object is written as a nested Parcelable, so it travels with the
 * translation when passed between components.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RSSArticleTranslation implements Parcelable {

	private String mLanguage;
	private String mLink;
	/**
	 * Starts with an empty content object, so getContent is non-null for a freshly built
	 * translation. The parcel constructor replaces it with whatever was read, which is null if
	 * null was written.
	 */
	private RSSArticleContent mContent = new RSSArticleContent();

	public RSSArticleTranslation() {

	}

	private RSSArticleTranslation(Parcel in) {
		setLanguage(in.readString());
		setLink(in.readString());
		setContent((RSSArticleContent) in.readParcelable(RSSArticleContent.class.getClassLoader()));
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public RSSArticleContent getContent() {
		return mContent;
	}

	public void setContent(RSSArticleContent content) {
		mContent = content;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLanguage());
		dest.writeString(getLink());
		dest.writeParcelable(getContent(), flags);
	}

	public static final Parcelable.Creator<RSSArticleTranslation> CREATOR = new Parcelable.Creator<RSSArticleTranslation>() {
		@Override
		public RSSArticleTranslation[] newArray(int size) {
			return new RSSArticleTranslation[size];
		}

		@Override
		public RSSArticleTranslation createFromParcel(Parcel source) {
			return new RSSArticleTranslation(source);
		}
	};

}
