/*
 * Base content part that holds a part type and an integer index, and defines the parcel layout
 * that subclasses extend: the index as an int, then the type as a serialized enum. Subclasses call
 * super(in) and super.writeToParcel first, then handle their own fields.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RSSArticleContentPart implements Parcelable {

	protected RSSArticleContentPart() {

	}

	public enum PART_TYPE {
		GALLERY, TEXT, SUBHEADER, TABS, VIDEO, TEASER
	}

	private PART_TYPE mType;
	private int mIndex;

	/**
	 * The type comes back through readSerializable and a cast, matching the writeSerializable of
	 * the enum value.
	 */
	protected RSSArticleContentPart(Parcel in) {
		setIndex(in.readInt());
		setType((PART_TYPE) in.readSerializable());
	}

	public static final Parcelable.Creator<RSSArticleContentPart> CREATOR = new Parcelable.Creator<RSSArticleContentPart>() {
		@Override
		public RSSArticleContentPart createFromParcel(Parcel source) {
			return new RSSArticleContentPart(source);
		}

		@Override
		public RSSArticleContentPart[] newArray(int size) {
			return new RSSArticleContentPart[size];
		}
	};

	public PART_TYPE getType() {
		return mType;
	}

	protected void setType(PART_TYPE type) {
		mType = type;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getIndex());
		dest.writeSerializable(getType());
	}
}
