/*
 * A content part listing the article videos it shows, tagged with the VIDEO part type. Each video
 * is parcelled as a typed list entry after the base part's fields.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoContentPart extends RSSArticleContentPart {

	private ArrayList<RSSArticleVideo> mVideos = new ArrayList<RSSArticleVideo>();

	public VideoContentPart() {
		setType(PART_TYPE.VIDEO);
	}

	private VideoContentPart(Parcel in) {
		super(in);

		// Fills the list created by the field initializer in place, so getVideos returns the same
		// list object before and after reading.
		in.readTypedList(getVideos(), RSSArticleVideo.CREATOR);
	}

	public ArrayList<RSSArticleVideo> getVideos() {
		return mVideos;
	}

	public void setVideos(ArrayList<RSSArticleVideo> videos) {
		mVideos = videos;
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeTypedList(getVideos());
	}

	public static final Parcelable.Creator<VideoContentPart> CREATOR = new Parcelable.Creator<VideoContentPart>() {
		@Override
		public VideoContentPart[] newArray(int size) {
			return new VideoContentPart[size];
		}

		@Override
		public VideoContentPart createFromParcel(Parcel source) {
			return new VideoContentPart(source);
		}
	};

}
