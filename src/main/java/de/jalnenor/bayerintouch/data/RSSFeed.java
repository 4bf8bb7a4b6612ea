/*
 * Result of loading a feed: its title, the parsed items and error details. The error details stay
 * null unless setErrorData is called, and items start as an empty list that setItems replaces.
 */
package de.jalnenor.bayerintouch.data;

import java.util.ArrayList;

public class RSSFeed {

	private String mTitle;
	private ArrayList<RSSItem> mItems = new ArrayList<RSSItem>();

	private ErrorData mErrorData;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public ArrayList<RSSItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<RSSItem> items) {
		mItems = items;
	}

	public ErrorData getErrorData() {
		return mErrorData;
	}

	public void setErrorData(ErrorData errorData) {
		mErrorData = errorData;
	}

}
