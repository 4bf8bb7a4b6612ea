/*
 * Backs a news list: each row shows one RSSItem, and when any item is marked as top the first row
 * holds a swipeable pager of the whole list instead. getCount, getItem and getItemViewType all
 * turn a row position into an index in mItems by counting top items again on every call, and
 * getView inflates and fills the layout that getItemViewType picks. Taps on a row or on a language
 * flag either open the item's external link or start ArticlesActivity with a copy of the list that
 * has the external items removed, so the row position must be shifted to match that shorter list.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.util.HtmlUtils;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

/**
 * Positions run over rows, not over mItems: with top items, row 0 is the pager and row p (p > 0)
 * is mItems[p + topItemsCount - 1], so the first topItemsCount entries are treated as the top
 * items.
 */
public class NewsAdapter extends BaseAdapter {

	private final static int RESOURCE_ID_NEWS_WITH_IMAGE_AND_ONE_LANGUAGE = R.layout.list_item_news_image_one_language;
	private final static int RESOURCE_ID_NEWS_WITH_NO_IMAGE_AND_ONE_LANGUAGE = R.layout.list_item_news_no_image_one_language;
	private final static int RESOURCE_ID_NEWS_WITH_IMAGE_AND_MANY_LANGUAGES = R.layout.list_item_news_image_many_languages;
	private final static int RESOURCE_ID_NEWS_WITH_NO_IMAGE_AND_MANY_LANGUAGES = R.layout.list_item_news_no_image_many_languages;
	private final static int RESOURCE_ID_NEWS_TOP = R.layout.list_item_news_top;
	
	/**
	 * Loads row thumbnails asynchronously into the ImageView chosen with id().
	 */
	private AQuery mAQuery;
	/**
	 * Shared with the pager adapter built for row 0 and with every click listener, which read it
	 * when tapped rather than when bound.
	 */
	private ArrayList<RSSItem> mItems;
	private Context mContext;

	public NewsAdapter(Context context) {
		mContext = context;
		mAQuery = new AQuery(context);
		mItems = new ArrayList<RSSItem>();
	}

	/**
	 * The list is stored by reference and no change notification is sent here.
	 */
	public void setItems(ArrayList<RSSItem> items) {
		mItems = items;
	}

	/**
	 * Inflation happens only when convertView is null; a recycled view is reused as is, which
	 * works because the list hands back only views of the same type as getItemViewType returns.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RSSItem item = (RSSItem) getItem(position);
		int viewtype = getItemViewType(position);

		if (convertView == null) {
			switch (viewtype) {
			case 0:
				convertView = LayoutInflater.from(getContext()).inflate(
						RESOURCE_ID_NEWS_TOP, parent, false);
				break;
			case 1:
				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								RESOURCE_ID_NEWS_WITH_IMAGE_AND_MANY_LANGUAGES,
								parent, false);
				break;
			case 2:
				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								RESOURCE_ID_NEWS_WITH_IMAGE_AND_ONE_LANGUAGE,
								parent, false);
				break;
			case 3:
				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								RESOURCE_ID_NEWS_WITH_NO_IMAGE_AND_MANY_LANGUAGES,
								parent, false);
				break;
			case 4:
				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								RESOURCE_ID_NEWS_WITH_NO_IMAGE_AND_ONE_LANGUAGE,
								parent, false);
				break;
			}
		}

		// Type 0 is the pager row; types 1 to 4 all share the same view ids and differ only in
		// layout, so one branch fills them.
		switch (viewtype) {
		case 0:
			ViewPager viewPager = ViewHolder.get(convertView,
					R.id.list_item_news_pager);
			CirclePageIndicator pagerIndicator = ViewHolder.get(convertView,
					R.id.list_item_news_pager_indicator);
			// A new pager adapter is built on every bind and given the whole of mItems, not just
			// the top items.
			TopNewsAdapter adapter = new TopNewsAdapter(getContext());
			adapter.setItems(mItems);
			viewPager.setAdapter(adapter);
			pagerIndicator.setViewPager(viewPager);
			break;
		default:
			ImageView imageView = ViewHolder.get(convertView,
					R.id.list_item_news_image);
			ImageView deFlagView = ViewHolder.get(convertView,
					R.id.list_item_news_flag_de);
			ImageView frFlagView = ViewHolder.get(convertView,
					R.id.list_item_news_flag_fr);
			ImageView spFlagView = ViewHolder.get(convertView,
					R.id.list_item_news_flag_sp);
			ImageView brFlagView = ViewHolder.get(convertView,
					R.id.list_item_news_flag_br);
			TextView toplineView = ViewHolder.get(convertView,
					R.id.list_item_news_topline);
			TextView titleView = ViewHolder.get(convertView,
					R.id.list_item_news_title);
			ImageView hasVideoView = ViewHolder.get(convertView,
					R.id.list_item_news_has_video);
			ImageView hasGalleryView = ViewHolder.get(convertView,
					R.id.list_item_news_has_gallery);
			TextView newstypeView = ViewHolder.get(convertView,
					R.id.list_item_news_newstype);
			ImageView newstypeImageView = ViewHolder.get(convertView,
					R.id.list_item_news_newstype_image);
			TextView commentsView = ViewHolder.get(convertView,
					R.id.list_item_news_comments);
			TextView readerRatingView = ViewHolder.get(convertView,
					R.id.list_item_news_reader_rating);
			RatingBar ratingView = ViewHolder.get(convertView,
					R.id.list_item_news_rating);

			View imageGroup = ViewHolder.get(convertView,
					R.id.list_item_news_image_group);

			// Without an image URL the whole image group is hidden; otherwise AQuery loads it with
			// memory and file caching, scaled to the thumbnail width dimension, falling back to
			// the placeholder drawable.
			if (TextUtils.isEmpty(item.getImage())) {
				imageGroup.setVisibility(View.GONE);
			} else {
				imageGroup.setVisibility(View.VISIBLE);
				mAQuery.id(imageView)
						.image(
								item.getImageWithWidthPx(200),
								true,
								true,
								getContext().getResources()
										.getDimensionPixelSize(
												R.dimen.image_thumbnail_width),
								R.drawable.missing_image_placeholder);
			}

			// The HTML in topline and title is rendered to styled text and trailing whitespace is
			// trimmed; an empty value hides the view so a recycled row shows no old text.
			if (!TextUtils.isEmpty(item.getTopline())) {
				toplineView.setText(HtmlUtils.trimTrailingWhitespace(Html
						.fromHtml(item.getTopline())));
				toplineView.setVisibility(View.VISIBLE);
			} else {
				toplineView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.getTitle())) {
				titleView.setText(HtmlUtils.trimTrailingWhitespace(Html
						.fromHtml(item.getTitle())));
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

			// Only this one news type hides the reader rating and the rating bar; a null or empty
			// type keeps them visible.
			if (!TextUtils.isEmpty(item.getNewstype())
					&& item.getNewstype().equalsIgnoreCase(
							"Personnel Announcements")) {
				readerRatingView.setVisibility(View.GONE);
				ratingView.setVisibility(View.GONE);
			} else {
				readerRatingView.setVisibility(View.VISIBLE);
				ratingView.setVisibility(View.VISIBLE);
			}

			commentsView.setText(getContext().getString(
					R.string.indialogue_comments_count_pattern,
					item.getCommentsCount()));
			readerRatingView.setText(getContext().getString(
					R.string.article_reader_rating, item.getRatingCount()));
			// The average is doubled and truncated by the cast, e.g. 3.5 gives progress 7 and 3.7
			// gives 7.4, then 7.
			ratingView.setProgress((int) (2.0f * item.getRatingAverage()));
			// Each flag is shown only when its language code is in the item's list: DE, FR, ES for
			// the sp flag and PT for the br flag.
			deFlagView.setVisibility(item.getLanguages().contains("DE") ? View.VISIBLE
					: View.GONE);
			frFlagView.setVisibility(item.getLanguages().contains("FR") ? View.VISIBLE
					: View.GONE);
			spFlagView.setVisibility(item.getLanguages().contains("ES") ? View.VISIBLE
					: View.GONE);
			brFlagView.setVisibility(item.getLanguages().contains("PT") ? View.VISIBLE
					: View.GONE);
			// Video and gallery markers appear only for counts above zero.
			hasVideoView.setVisibility(item.getVideo() > 0 ? View.VISIBLE
					: View.GONE);
			hasGalleryView.setVisibility(item.getImageGallery() > 0 ? View.VISIBLE
					: View.GONE);

			// The type is compared ignoring case: press releases get a text label, each other
			// recognized type gets its own icon with the label hidden, and any other type hides
			// both.
			if (item.getNewstype().equalsIgnoreCase("Press Releases")) {
				newstypeView.setText(R.string.news_type_press_release);
				newstypeView.setVisibility(View.VISIBLE);
				newstypeImageView.setVisibility(View.GONE);
			} else if (item.getNewstype().equalsIgnoreCase(
					"Market Leadership Strategy")
					|| item.getNewstype().equalsIgnoreCase("People Strategy")) {
				newstypeImageView
						.setImageResource(R.drawable.news_type_grow_stronger_list);
				newstypeView.setVisibility(View.GONE);
				newstypeImageView.setVisibility(View.VISIBLE);
			} else if (item.getNewstype().equalsIgnoreCase(
					"Bayer News Channel")) {
				newstypeImageView.setImageResource(R.drawable.ic_bnc);
				newstypeView.setVisibility(View.GONE);
				newstypeImageView.setVisibility(View.VISIBLE);
			} else if (item.getNewstype().equalsIgnoreCase("indebate")) {
				newstypeImageView.setImageResource(R.drawable.ic_indibate);
				newstypeView.setVisibility(View.GONE);
				newstypeImageView.setVisibility(View.VISIBLE);
			} else if (item.getNewstype().equalsIgnoreCase("BayerNet")) {
				newstypeImageView.setImageResource(R.drawable.ic_bayer_net);
				newstypeImageView.setVisibility(View.VISIBLE);
				newstypeView.setVisibility(View.GONE);
			} else if (item.getNewstype().equalsIgnoreCase(
					"Life Science Company")) {
				newstypeImageView
						.setImageResource(R.drawable.news_type_life_science_list);
				newstypeImageView.setVisibility(View.VISIBLE);
				newstypeView.setVisibility(View.GONE);
			} else {
				newstypeView.setVisibility(View.GONE);
				newstypeImageView.setVisibility(View.GONE);
			}

			// The external items are counted against the index of the row's item in mItems, not
			// against the row position.
			final int itemIndex = mItems.indexOf(item);
			// Captures position and itemIndex as they were at bind time; mItems itself is read
			// only when tapped.
			deFlagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
					int topItemsCount = getTopItemsCount();
					// Articles with external links are dropped from the list handed to
					// ArticlesActivity, so the index is shifted by one for each such item before
					// the row's item. Example with no top items: position 5 and external items at
					// 1 and 3 give offset 2, so items[3] is opened.
					int offset = topItemsCount > 0 ? 1 : 0;

					// Each external item is dropped from the copy; if it is the tapped item, its
					// link is opened and ArticlesActivity is not started.
					for (int i = 0; i < mItems.size(); i++) {
						RSSItem item = mItems.get(i);
						if (item.isLinkExternal()) {
							items.remove(item);
							if (i == itemIndex) {
								BaseActivity.handleUrl(getContext(),
										item.getLink());
								return;
							} else if (i < itemIndex) {
								offset++;
							}
						}
					}
					// Marks the chosen language on the item in the shortened list before showing
					// it.
					items.get(position + topItemsCount - offset)
							.setSelectedLanguage("DE");
					ArticlesActivity.show(getContext(), items, position
							+ topItemsCount - offset);
				}
			});
			// Same steps as the DE flag, selecting FR.
			frFlagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
					int topItemsCount = getTopItemsCount();
					int offset = topItemsCount > 0 ? 1 : 0;

					for (int i = 0; i < mItems.size(); i++) {
						RSSItem item = mItems.get(i);
						if (item.isLinkExternal()) {
							items.remove(item);
							if (i == itemIndex) {
								BaseActivity.handleUrl(getContext(),
										item.getLink());
								return;
							} else if (i < itemIndex) {
								offset++;
							}
						}
					}
					items.get(position + topItemsCount - offset)
							.setSelectedLanguage("FR");
					ArticlesActivity.show(getContext(), items, position
							+ topItemsCount - offset);
				}
			});
			// Same steps as the DE flag, selecting ES.
			spFlagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
					int topItemsCount = getTopItemsCount();
					int offset = topItemsCount > 0 ? 1 : 0;

					for (int i = 0; i < mItems.size(); i++) {
						RSSItem item = mItems.get(i);
						if (item.isLinkExternal()) {
							items.remove(item);
							if (i == itemIndex) {
								BaseActivity.handleUrl(getContext(),
										item.getLink());
								return;
							} else if (i < itemIndex) {
								offset++;
							}
						}
					}
					items.get(position + topItemsCount - offset)
							.setSelectedLanguage("ES");
					ArticlesActivity.show(getContext(), items, position
							+ topItemsCount - offset);
				}
			});
			// Same steps as the DE flag, selecting PT.
			brFlagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
					int topItemsCount = getTopItemsCount();
					int offset = topItemsCount > 0 ? 1 : 0;

					for (int i = 0; i < mItems.size(); i++) {
						RSSItem item = mItems.get(i);
						if (item.isLinkExternal()) {
							items.remove(item);
							if (i == itemIndex) {
								BaseActivity.handleUrl(getContext(),
										item.getLink());
								return;
							} else if (i < itemIndex) {
								offset++;
							}
						}
					}
					items.get(position + topItemsCount - offset)
							.setSelectedLanguage("PT");
					ArticlesActivity.show(getContext(), items, position
							+ topItemsCount - offset);
				}
			});
			// A tap elsewhere on the row opens the same article, or external link, without setting
			// a language.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
					int topItemsCount = getTopItemsCount();
					int offset = topItemsCount > 0 ? 1 : 0;
					for (int i = 0; i < mItems.size(); i++) {
						RSSItem item = mItems.get(i);
						if (item.isLinkExternal()) {
							items.remove(item);
							if (i == itemIndex) {
								BaseActivity.handleUrl(getContext(),
										item.getLink());
								return;
							} else if (i < itemIndex) {
								offset++;
							}
						}
					}
					ArticlesActivity.show(getContext(), items, position
							+ topItemsCount - offset);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Must match the five layouts getView can inflate, numbered 0 to 4 by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		int topItemsCount = getTopItemsCount();
		// Position 0 without top items falls through to default and is picked like any article
		// row.
		switch (position) {
		case 0:
			if (topItemsCount > 0)
				return 0;
		default:
			final RSSItem item = (RSSItem) getItem(position);
			// More than two languages picks the many-languages layout, two or fewer the
			// one-language layout, each in an image or no-image form depending on whether an image
			// URL is set.
			if (!TextUtils.isEmpty(item.getImage())
					&& item.getLanguages().size() > 2) {
				return 1;
			} else if (!TextUtils.isEmpty(item.getImage())
					&& item.getLanguages().size() <= 2) {
				return 2;
			} else if (item.getLanguages().size() > 2) {
				return 3;
			} else if (item.getLanguages().size() <= 2) {
				return 4;
			}
		}
		return 1;
	}

	/**
	 * With top items, one pager row replaces them all, e.g. 10 items with 3 top gives 8 rows;
	 * without top items rows are capped at 20, e.g. 35 items give 20 rows.
	 */
	@Override
	public int getCount() {
		int topItemsCount = getTopItemsCount();
		int maxItemsCount = 20;
		if (topItemsCount > 0) {
			return mItems.size() + 1 - topItemsCount;
		} else {
			return mItems.size() <= maxItemsCount ? mItems.size()
					: maxItemsCount;
		}
	}

	/**
	 * Returns null for the pager row, so callers must check the view type before reading fields.
	 */
	@Override
	public Object getItem(int position) {
		int topItemsCount = getTopItemsCount();
		if (topItemsCount > 0) {
			return position == 0 ? null : mItems.get(position + topItemsCount
					- 1);
		} else {
			return mItems.get(position);
		}
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Walks all of mItems on each call; an item counts as top when getTop() is above zero.
	 */
	private int getTopItemsCount() {
		int count = 0;
		for (RSSItem item : mItems) {
			if (item.getTop() > 0) {
				count++;
			}
		}
		return count;
	}

	private Context getContext() {
		return mContext;
	}
}
