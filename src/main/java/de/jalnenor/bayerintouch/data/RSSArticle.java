/*
 * Holds an article title with its translations and an optional error result, and can be parcelled
 * to pass between Android components. Only the title and the translation list go into the parcel.
 * mErrorData is neither written nor read, so an article rebuilt from a parcel has null error data.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RSSArticle implements Parcelable {
	private String mTitle;
	private ArrayList<RSSArticleTranslation> mTranslations = new ArrayList<RSSArticleTranslation>();
	private ErrorData mErrorData;

	public RSSArticle() {

	}

	/**
	 * Reads the title, then appends the translations to the initially empty list, in the same
	 * order writeToParcel writes them.
	 */
	public RSSArticle(Parcel parcel) {
		setTitle(parcel.readString());
		parcel.readTypedList(getTranslations(), RSSArticleTranslation.CREATOR);
	}

	public static final Parcelable.Creator<RSSArticle> CREATOR = new Parcelable.Creator<RSSArticle>() {
		@Override
		public RSSArticle createFromParcel(Parcel source) {
			return new RSSArticle(source);
		}

		@Override
		public RSSArticle[] newArray(int size) {
			return new RSSArticle[size];
		}
	};

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public ArrayList<RSSArticleTranslation> getTranslations() {
		return mTranslations;
	}

	public void setTranslations(ArrayList<RSSArticleTranslation> translations) {
		mTranslations = translations;
	}

	public ErrorData getErrorData() {
		return mErrorData;
	}

	public void setErrorData(ErrorData errorData) {
		mErrorData = errorData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTitle());
		dest.writeTypedList(getTranslations());
	}

}
