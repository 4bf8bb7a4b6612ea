/*
 * Represents one comment with a date, an author, a text, an optional rating and an optional quoted
 * comment, and moves through a Parcel field by field. The quote is itself an RSSArticleComment
 * written with writeParcelable. A chain of quotes is therefore written and read recursively, one
 * nested level per quote.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RSSArticleComment implements Parcelable {
	private String mDate;
	private String mFrom;
	private String mText;
	private RSSArticleRating mRating;
	private RSSArticleComment mQuote;

	public RSSArticleComment() {

	}

	/**
	 * The read order must mirror writeToParcel. readParcelable returns null where null was
	 * written, so a comment without a rating or quote keeps those fields null.
	 */
	public RSSArticleComment(Parcel in) {
		setDate(in.readString());
		setFrom(in.readString());
		setText(in.readString());
		setRating((RSSArticleRating) in.readParcelable(RSSArticleRating.class.getClassLoader()));
		setQuote((RSSArticleComment) in.readParcelable(RSSArticleComment.class.getClassLoader()));
	}

	public static Parcelable.Creator<RSSArticleComment> CREATOR = new Parcelable.Creator<RSSArticleComment>() {
		@Override
		public RSSArticleComment createFromParcel(Parcel source) {
			return new RSSArticleComment(source);
		}

		@Override
		public RSSArticleComment[] newArray(int size) {
			return new RSSArticleComment[size];
		}
	};

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public RSSArticleRating getRating() {
		return mRating;
	}

	public void setRating(RSSArticleRating rating) {
		mRating = rating;
	}

	public RSSArticleComment getQuote() {
		return mQuote;
	}

	public void setQuote(RSSArticleComment quote) {
		mQuote = quote;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getDate());
		dest.writeString(getFrom());
		dest.writeString(getText());
		dest.writeParcelable(getRating(), flags);
		// Recurses into the quoted comment's own writeToParcel. A null quote ends the chain.
		dest.writeParcelable(getQuote(), flags);
	}

}
