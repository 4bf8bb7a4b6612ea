/*
 * A teaser content part with a topline, headline, image, plain text and a list of links, tagged
 * with the TEASER part type. Its Parcel constructor reads the base part's fields first, then the
 * four strings, then the links, the same order writeToParcel writes them.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TeaserContentPart extends RSSArticleContentPart {

	private String mTopline;
	private String mHeadline;
	/**
	 * Holds the image exactly as given. Unlike the setters of the article image type, no host
	 * prefix is added to relative paths here.
	 */
	private String mImage;
	private String mPlainText;
	private ArrayList<RSSLink> mLinks = new ArrayList<RSSLink>();

	public TeaserContentPart() {
		setType(PART_TYPE.TEASER);
	}

	public TeaserContentPart(Parcel in) {
		super(in);
		setTopline(in.readString());
		setHeadline(in.readString());
		setImage(in.readString());
		setPlainText(in.readString());
		// Links fill the initializer's list in place with RSSLink entries. writeTypedList at the
		// end of writeToParcel supplies their count and each entry.
		in.readTypedList(getLinks(), RSSLink.CREATOR);
	}

	public String getTopline() {
		return mTopline;
	}

	public void setTopline(String topline) {
		mTopline = topline;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public void setHeadline(String headline) {
		mHeadline = headline;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public String getPlainText() {
		return mPlainText;
	}

	public void setPlainText(String plainText) {
		mPlainText = plainText;
	}

	public ArrayList<RSSLink> getLinks() {
		return mLinks;
	}

	public void setLinks(ArrayList<RSSLink> links) {
		mLinks = links;
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, then the four strings in constructor order, then the links.
		// Reordering any step breaks reading the part back from a Parcel.
		super.writeToParcel(dest, flags);
		dest.writeString(getTopline());
		dest.writeString(getHeadline());
		dest.writeString(getImage());
		dest.writeString(getPlainText());
		dest.writeTypedList(getLinks());
	}

	public static final Parcelable.Creator<TeaserContentPart> CREATOR = new Parcelable.Creator<TeaserContentPart>() {
		@Override
		public TeaserContentPart[] newArray(int size) {
			return new TeaserContentPart[size];
		}

		@Override
		public TeaserContentPart createFromParcel(Parcel source) {
			return new TeaserContentPart(source);
		}
	};

}
