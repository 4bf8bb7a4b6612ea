/*
 * Carries an article's rating count and average rating, and parcels them as one int followed by
 * one float.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RSSArticleRating implements Parcelable {

	/**
	 * Count and average are stored as given with no range check, so a zero count with a nonzero
	 * average is accepted.
	 */
	private int mRatingCount;
	private float mRatingAverage;

	public RSSArticleRating() {

	}

	/**
	 * Reads in the same order writeToParcel writes, the int count and then the float average.
	 * Changing one order without the other mixes up the fields.
	 */
	public RSSArticleRating(Parcel in) {
		setRatingCount(in.readInt());
		setRatingAverage(in.readFloat());
	}

	public int getRatingCount() {
		return mRatingCount;
	}

	public void setRatingCount(int ratingCount) {
		mRatingCount = ratingCount;
	}

	public float getRatingAverage() {
		return mRatingAverage;
	}

	public void setRatingAverage(float ratingAverage) {
		mRatingAverage = ratingAverage;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getRatingCount());
		dest.writeFloat(getRatingAverage());
	}

	public static Parcelable.Creator<RSSArticleRating> CREATOR = new Parcelable.Creator<RSSArticleRating>() {
		@Override
		public RSSArticleRating[] newArray(int size) {
			return new RSSArticleRating[size];
		}

		@Override
		public RSSArticleRating createFromParcel(Parcel source) {
			return new RSSArticleRating(source);
		}
	};
}
