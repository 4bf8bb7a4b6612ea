/*
 * A content part that groups several nested article contents as tabs, along with the
 * ShowAsAccordeon flag. Each tab is itself a parcelable content object, written after the base
 * part's fields and the flag.
 */
package de.jalnenor.bayerintouch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TabsContentPart extends RSSArticleContentPart {

	private boolean mShowAsAccordeon;
	private ArrayList<RSSArticleContent> mTabs = new ArrayList<RSSArticleContent>();

	public TabsContentPart() {
		setType(PART_TYPE.TABS);
	}

	public boolean isShowAsAccordeon() {
		return mShowAsAccordeon;
	}

	public void setShowAsAccordeon(boolean showAsAccordeon) {
		mShowAsAccordeon = showAsAccordeon;
	}

	public ArrayList<RSSArticleContent> getTabs() {
		return mTabs;
	}

	public void setTabs(ArrayList<RSSArticleContent> tabs) {
		mTabs = tabs;
	}

	private TabsContentPart(Parcel in) {
		super(in);

		// The flag travels as an int: it is written as 1 or 0 and read back as true only for
		// exactly 1.
		setShowAsAccordeon(in.readInt() == 1);
		// Tabs are read after the base fields and the flag, into the list the field initializer
		// created, matching the write order in writeToParcel.
		in.readTypedList(getTabs(), RSSArticleContent.CREATOR);
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(isShowAsAccordeon() ? 1 : 0);
		dest.writeTypedList(getTabs());
	}

	public static final Parcelable.Creator<TabsContentPart> CREATOR = new Parcelable.Creator<TabsContentPart>() {
		@Override
		public TabsContentPart[] newArray(int size) {
			return new TabsContentPart[size];
		}

		@Override
		public TabsContentPart createFromParcel(Parcel source) {
			return new TabsContentPart(source);
		}
	};

}
