/*
 * A content part holding a single subheader string. The constructor tags it with the SUBHEADER
 * part type.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubheaderContentPart extends RSSArticleContentPart {

	private String mSubheader;

	public SubheaderContentPart() {
		setType(PART_TYPE.SUBHEADER);
	}

	public String getSubheader() {
		return mSubheader;
	}

	public void setSubheader(String subheader) {
		mSubheader = subheader;
	}

	/**
	 * Private, so parcels are rebuilt only through CREATOR. super(in) consumes the base part's
	 * fields first, mirroring super.writeToParcel, so the subheader string is read only after
	 * them.
	 */
	private SubheaderContentPart(Parcel in) {
		super(in);

		setSubheader(in.readString());
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(getSubheader());
	}

	public static final Parcelable.Creator<SubheaderContentPart> CREATOR = new Parcelable.Creator<SubheaderContentPart>() {
		@Override
		public SubheaderContentPart[] newArray(int size) {
			return new SubheaderContentPart[size];
		}

		@Override
		public SubheaderContentPart createFromParcel(Parcel source) {
			return new SubheaderContentPart(source);
		}
	};

}
