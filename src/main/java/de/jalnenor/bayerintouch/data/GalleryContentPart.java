/*
 * Content part that adds a list of images to the index and type kept by RSSArticleContentPart. In
 * its parcel form the base fields come first and the typed image list follows. For that reason,
 * both the parcel constructor and writeToParcel call the superclass before handling the images.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GalleryContentPart extends RSSArticleContentPart {

	private ArrayList<RSSArticleImage> mImages = new ArrayList<RSSArticleImage>();

	public GalleryContentPart() {
		setType(PART_TYPE.GALLERY);
	}

	/**
	 * Images read from the parcel are appended to the initially empty list.
	 */
	private GalleryContentPart(Parcel in) {
		super(in);
		in.readTypedList(getImages(), RSSArticleImage.CREATOR);
	}

	public static final Parcelable.Creator<GalleryContentPart> CREATOR = new Parcelable.Creator<GalleryContentPart>() {
		@Override
		public GalleryContentPart createFromParcel(Parcel source) {
			return new GalleryContentPart(source);
		}

		@Override
		public GalleryContentPart[] newArray(int size) {
			return new GalleryContentPart[size];
		}
	};

	public ArrayList<RSSArticleImage> getImages() {
		return mImages;
	}

	public void setImages(ArrayList<RSSArticleImage> images) {
		mImages = images;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(getImages());
	}
}
