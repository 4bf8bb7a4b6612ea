/*
 * Wraps one navigation destination and maps it to the string and drawable resources shown for it.
 * Both lookups switch over the DESTINATION enum. For UNKNOWN they fall back to the app name and
 * the launcher icon.
 */
package de.jalnenor.bayerintouch.data;

import com.jalnenor.intouchPrivate.R;

public class NavigationItem {

	private DESTINATION mDestination = DESTINATION.UNKNOWN;

	public NavigationItem(DESTINATION destination) {
		mDestination = destination;
	}

	public DESTINATION getDestination() {
		return mDestination;
	}
	
	/**
	 * Example: FAVORITES yields R.string.navigation_favorites. UNKNOWN hits the default branch and
	 * keeps R.string.app_name.
	 */
	public int getTextResId() {
		int textId = R.string.app_name;
		switch (getDestination()) {
		case NEWS:
			textId = R.string.navigation_news;
			break;
		case INDIALOGUE:
			textId = R.string.navigation_indialogue;
			break;
		case SPOTLIGHTS:
			textId = R.string.navigation_spotlights;
			break;
		case FAVORITES:
			textId = R.string.navigation_favorites;
			break;
		case INFO:
			textId = R.string.navigation_info;
			break;
		default:
			break;
		}
		return textId;
	}
	
	/**
	 * Same mapping as getTextResId, but for icons. UNKNOWN keeps R.drawable.ic_launcher.
	 */
	public int getIconResId() {
		int iconResId = R.drawable.ic_launcher;
		switch (getDestination()) {
		case NEWS:
			iconResId = R.drawable.ic_drawer_news;
			break;
		case INDIALOGUE:
			iconResId = R.drawable.ic_drawer_indialogue;
			break;
		case SPOTLIGHTS:
			iconResId = R.drawable.ic_drawer_spotlights;
			break;
		case FAVORITES:
			iconResId = R.drawable.ic_drawer_favorites;
			break;
		case INFO:
			iconResId = R.drawable.ic_drawer_info;
			break;
		default:
			break;
		}
		return iconResId;
	}

	public enum DESTINATION {
		NEWS, INDIALOGUE, SPOTLIGHTS, FAVORITES, INFO, UNKNOWN
	}

}
