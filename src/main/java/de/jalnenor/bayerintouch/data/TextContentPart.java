/*
 * A content part carrying one text string, tagged with the TEXT part type. It is parcelled as the
 * base part's fields followed by that string.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TextContentPart extends RSSArticleContentPart {

	private String mText;

	public TextContentPart() {
		setType(PART_TYPE.TEXT);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	/**
	 * Private, so instances come from a Parcel only through CREATOR. super(in) must consume the
	 * base fields before the text is read.
	 */
	private TextContentPart(Parcel in) {
		super(in);

		setText(in.readString());
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(getText());
	}

	public static final Parcelable.Creator<TextContentPart> CREATOR = new Parcelable.Creator<TextContentPart>() {
		@Override
		public TextContentPart[] newArray(int size) {
			return new TextContentPart[size];
		}

		@Override
		public TextContentPart createFromParcel(Parcel source) {
			return new TextContentPart(source);
		}
	};

}
