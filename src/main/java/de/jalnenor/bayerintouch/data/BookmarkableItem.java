/*
 * Holds one bookmarkable entry (id, texts, image address, publication date, link and the languages
 * it exists in) as a bean that can travel in an Android Parcel. A Parcel is read back by position,
 * so the parcel constructor must read fields in the same order writeToParcel writes them. The copy
 * constructor builds a new item from another item's getters. getDefaultLanguage and
 * getImageWithWidthPx derive values from the stored fields.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookmarkableItem implements Parcelable {
	private String mId;
	private String mTitle;
	private String mTopline;
	private String mDescription;
	private String mImage;
	private String mPubDate;
	private boolean mLinkExternal;
	private String mLink;
	private long mLastModified;

	/**
	 * Starts empty rather than null, so the parcel constructor can read straight into it and
	 * getDefaultLanguage can query it.
	 */
	private ArrayList<String> mLanguages = new ArrayList<String>();
	private String mSelectedLanguage = "EN";


	public BookmarkableItem() {

	}

	/**
	 * Reads fields in the order writeToParcel writes them. The link flag becomes true only for a
	 * stored 1, and the language codes are appended to the list already held in mLanguages.
	 */
	public BookmarkableItem(Parcel parcel) {
		setId(parcel.readString());
		setTitle(parcel.readString());
		setTopline(parcel.readString());
		setDescription(parcel.readString());
		setImage(parcel.readString());
		setPubDate(parcel.readString());
		setLinkExternal(parcel.readInt() == 1);
		setLink(parcel.readString());
		setLastModified(parcel.readLong());
		parcel.readStringList(getLanguages());
		setSelectedLanguage(parcel.readString());
	}

	/**
	 * A null source leaves every field at its default. setLanguages stores the source's list
	 * object itself, so later changes to one item's language list show in the other item too.
	 */
	public BookmarkableItem(BookmarkableItem item) {
		if (item != null) {
			setId(item.getId());
			setTitle(item.getTitle());
			setTopline(item.getTopline());
			setDescription(item.getDescription());
			setImage(item.getImage());
			setPubDate(item.getPubDate());
			setLinkExternal(item.isLinkExternal());
			setLink(item.getLink());
			setLastModified(item.getLastModified());
			setLanguages(item.getLanguages());
			setSelectedLanguage(item.getSelectedLanguage());
		}
	}

	public static final Parcelable.Creator<BookmarkableItem> CREATOR = new Parcelable.Creator<BookmarkableItem>() {
		@Override
		public BookmarkableItem createFromParcel(Parcel source) {
			return new BookmarkableItem(source);
		}

		@Override
		public BookmarkableItem[] newArray(int size) {
			return new BookmarkableItem[size];
		}
	};

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTopline() {
		return mTopline;
	}

	public void setTopline(String topline) {
		mTopline = topline;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}

	public boolean isLinkExternal() {
		return mLinkExternal;
	}

	public void setLinkExternal(boolean linkExternal) {
		mLinkExternal = linkExternal;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public long getLastModified() {
		return mLastModified;
	}

	public void setLastModified(long lastModified) {
		mLastModified = lastModified;
	}

	public ArrayList<String> getLanguages() {
		return mLanguages;
	}

	public void setLanguages(ArrayList<String> languages) {
		mLanguages = languages;
	}

	public String getSelectedLanguage() {
		return mSelectedLanguage;
	}

	public void setSelectedLanguage(String selectedLanguage) {
		mSelectedLanguage = selectedLanguage;
	}
	
	/**
	 * Returns "EN" when the item lists it, otherwise the first listed language. Example: languages
	 * [DE, FR] give DE. When "EN" is absent the list must hold at least one entry, because get(0)
	 * on an empty ArrayList throws IndexOutOfBoundsException.
	 */
	public String getDefaultLanguage() {
		String defaultLanguage = "EN";
		if (!getLanguages().contains(defaultLanguage)) {
			defaultLanguage = getLanguages().get(0);
		}
		return defaultLanguage;
	}
	
	/**
	 * Appends a width query to the image address. Example: image "a.jpg" and width 320 give
	 * "a.jpg?w=320".
	 */
	public String getImageWithWidthPx(int width) {
		return getImage() + "?w=" + width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getTitle());
		dest.writeString(getTopline());
		dest.writeString(getDescription());
		dest.writeString(getImage());
		dest.writeString(getPubDate());
		// The boolean is stored as 1 or 0, and the parcel constructor maps only 1 back to true.
		dest.writeInt(isLinkExternal() ? 1 : 0);
		dest.writeString(getLink());
		dest.writeLong(getLastModified());
		dest.writeStringList(getLanguages());
		dest.writeString(getSelectedLanguage());
	}
}
