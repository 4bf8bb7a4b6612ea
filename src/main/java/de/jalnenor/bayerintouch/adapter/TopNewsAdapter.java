/*
 * Feeds the top news pager: each page is inflated fresh from page_news_top, filled from the
 * RSSItem at the same index of mItems, and added to the container, which destroyItem later
 * detaches. getCount counts the items whose top value is positive, while instantiateItem reads
 * mItems by index without filtering. Flag taps and page taps share one routine. It either opens an
 * external link through BaseActivity.handleUrl or starts ArticlesActivity over the list with
 * external-link items removed, the flag variants also setting the item's selected language.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.util.HtmlUtils;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

public class TopNewsAdapter extends PagerAdapter {

    private static final int RESOURCE_ID = R.layout.page_news_top;

    private AQuery mAQuery;
    private ArrayList<RSSItem> mItems;
    private Context mContext;

    public TopNewsAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);

        mItems = new ArrayList<RSSItem>();
    }

    /**
     * Stores the list by reference; the caller has to call notifyDataSetChanged before the pager
     * picks up a new page count.
     */
    public void setItems(ArrayList<RSSItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        // Counts items with a positive top value on every call; tops 2, 0, 1 give 2 pages, and
        // those pages show mItems[0] and mItems[1] whatever their own top values.
        int count = 0;

        for (RSSItem item : mItems) {
            if (item.getTop() > 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Creates a view for the given page (position)
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // position stays below getCount, which never exceeds mItems.size(), so this lookup stays
        // in range.
        final RSSItem item = mItems.get(position);
        // Each page gets a new view with no recycling; attachToRoot is false because the view is
        // added explicitly below.
        View convertView = LayoutInflater.from(container.getContext()).inflate(RESOURCE_ID, container, false);

        ImageView image = ViewHolder.get(convertView, R.id.list_item_news_image);
        ImageView flagDE = ViewHolder.get(convertView, R.id.list_item_news_flag_de);
        ImageView flagFR = ViewHolder.get(convertView, R.id.list_item_news_flag_fr);
        ImageView flagSP = ViewHolder.get(convertView, R.id.list_item_news_flag_sp);
        ImageView flagBR = ViewHolder.get(convertView, R.id.list_item_news_flag_br);
        TextView topline = ViewHolder.get(convertView, R.id.list_item_news_topline);
        TextView title = ViewHolder.get(convertView, R.id.list_item_news_title);
        TextView comments = ViewHolder.get(convertView, R.id.list_item_news_comments);

        TextView readerRating = ViewHolder.get(convertView, R.id.list_item_news_reader_rating);
        RatingBar rating = ViewHolder.get(convertView, R.id.list_item_news_rating);
        ImageView haveVideo = ViewHolder.get(convertView, R.id.list_item_news_has_video);
        ImageView haveGallery = ViewHolder.get(convertView, R.id.list_item_news_has_gallery);
        ImageView newstypeLogo = ViewHolder.get(convertView, R.id.list_item_news_newstype);

        // Comment and rating counts are filled into string resource patterns.
        comments.setText(getContext().getString(R.string.indialogue_comments_count_pattern, item.getCommentsCount()));
        readerRating.setText(getContext().getString(R.string.article_reader_rating, item.getRatingCount()));
        // Doubles the average and truncates for the bar's progress: 3.5 gives 7, and 3.7 gives
        // 7.4, cut to 7.
        rating.setProgress((int) (item.getRatingAverage() * 2));

        // Requests the 612 px image, cached in memory and on file, with no target width or
        // fallback.
        mAQuery.id(image).image(item.getImageWithWidthPx(612), true, true);

        // An empty or null topline hides its view; otherwise the HTML is parsed and trailing
        // whitespace trimmed, since Html.fromHtml can end block content with line breaks.
        if (TextUtils.isEmpty(item.getTopline())) {
            topline.setVisibility(View.GONE);
        } else {
            topline.setVisibility(View.VISIBLE);
            topline.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(item.getTopline())));
        }
        title.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(item.getTitle())));

        flagDE.setVisibility(item.getLanguages().contains("DE") ? View.VISIBLE : View.GONE);
        flagFR.setVisibility(item.getLanguages().contains("FR") ? View.VISIBLE : View.GONE);
        flagSP.setVisibility(item.getLanguages().contains("ES") ? View.VISIBLE : View.GONE);
        flagBR.setVisibility(item.getLanguages().contains("PT") ? View.VISIBLE : View.GONE);

        haveVideo.setVisibility(item.getVideo() > 0 ? View.VISIBLE : View.GONE);
        haveGallery.setVisibility(item.getImageGallery() > 0 ? View.VISIBLE : View.GONE);

        // The newstype picks the badge case-insensitively; "Normal" and any unmatched value hide
        // it, and the two strategy types share one drawable.
        if (item.getNewstype().equalsIgnoreCase("Normal")) {
            newstypeLogo.setVisibility(View.GONE);
        } else if (item.getNewstype().equalsIgnoreCase("Press Releases")) {
            newstypeLogo.setImageResource(R.drawable.news_type_press_release);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else if (item.getNewstype().equalsIgnoreCase("Market Leadership Strategy") || item.getNewstype().equalsIgnoreCase("People Strategy")) {
            newstypeLogo.setImageResource(R.drawable.news_type_grow_stronger);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else if (item.getNewstype().equalsIgnoreCase("indebate")) {
            newstypeLogo.setImageResource(R.drawable.ic_indibate);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else if (item.getNewstype().equalsIgnoreCase("Bayer News Channel")) {
            newstypeLogo.setImageResource(R.drawable.news_type_bnc);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else if (item.getNewstype().equalsIgnoreCase("BayerNet")) {
            newstypeLogo.setImageResource(R.drawable.news_type_bayernet);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else if (item.getNewstype().equalsIgnoreCase("Life Science Company")) {
            newstypeLogo.setImageResource(R.drawable.news_type_life_science_list);
            newstypeLogo.setVisibility(View.VISIBLE);
        } else {
            newstypeLogo.setVisibility(View.GONE);
        }

        // Personnel announcements hide both rating views; every other type, including an empty
        // one, shows them.
        if (!TextUtils.isEmpty(item.getNewstype())
                && item.getNewstype().equalsIgnoreCase("Personnel Announcements")) {
            readerRating.setVisibility(View.GONE);
            rating.setVisibility(View.GONE);
        } else {
            readerRating.setVisibility(View.VISIBLE);
            rating.setVisibility(View.VISIBLE);
        }

        flagDE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RSSItem> items = new ArrayList<>(mItems);
                // offset starts at 0 because no leading page is dropped here; it counts external
                // items before the tapped page. Example: A(external), B, C and a tap on page 2
                // remove A, offset becomes 1, and index 1 in B, C opens C.
                int offset = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    RSSItem rssItem = mItems.get(i);
                    if (rssItem.isLinkExternal()) {
                        // Removal is by object from a shallow copy, leaving mItems untouched; the
                        // loop covers the whole list, including items past the pager's count.
                        items.remove(rssItem);
                        if (i == position) {
                            // A tapped external item opens its link and never reaches
                            // ArticlesActivity.
                            BaseActivity.handleUrl(getContext(), rssItem.getLink());
                            return;
                        } else if (i < position) {
                            offset++;
                        }
                    }
                }
                // The copy holds the same RSSItem references, so the language is set on the shared
                // item object.
                items.get(position - offset).setSelectedLanguage("DE");
                ArticlesActivity.show(getContext(), items, position - offset);
            }
        });

        // Same routine as the German flag, selecting "FR".
        flagFR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RSSItem> items = new ArrayList<>(mItems);
                int offset = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    RSSItem rssItem = mItems.get(i);
                    if (rssItem.isLinkExternal()) {
                        items.remove(rssItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), rssItem.getLink());
                            return;
                        } else if (i < position) {
                            offset++;
                        }
                    }
                }
                items.get(position - offset).setSelectedLanguage("FR");
                ArticlesActivity.show(getContext(), items, position - offset);

            }
        });

        // Same routine, selecting "ES".
        flagSP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RSSItem> items = new ArrayList<>(mItems);
                int offset = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    RSSItem rssItem = mItems.get(i);
                    if (rssItem.isLinkExternal()) {
                        items.remove(rssItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), rssItem.getLink());
                            return;
                        } else if (i < position) {
                            offset++;
                        }
                    }
                }
                items.get(position - offset).setSelectedLanguage("ES");
                ArticlesActivity.show(getContext(), items, position - offset);

            }
        });

        // Same routine, selecting "PT".
        flagBR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RSSItem> items = new ArrayList<>(mItems);
                int offset = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    RSSItem rssItem = mItems.get(i);
                    if (rssItem.isLinkExternal()) {
                        items.remove(rssItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), rssItem.getLink());
                            return;
                        } else if (i < position) {
                            offset++;
                        }
                    }
                }
                items.get(position - offset).setSelectedLanguage("PT");
                ArticlesActivity.show(getContext(), items, position - offset);

            }
        });

	        // A tap on the page body uses the same filtering but sets no language.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                ArrayList<RSSItem> items = new ArrayList<>(mItems);
	                int offset = 0;
	                for (int i = 0; i < mItems.size(); i++) {
	                    RSSItem rssItem = mItems.get(i);
	                    if (rssItem.isLinkExternal()) {
	                        items.remove(rssItem);
	                        if (i == position) {
	                            BaseActivity.handleUrl(getContext(), rssItem.getLink());
	                            return;
	                        } else if (i < position) {
	                            offset++;
	                        }
	                    }
	                }
	                ArticlesActivity.show(getContext(), items, position - offset);
	            }
	        });

        // The page has to be added here; isViewFromObject matches this returned view by identity,
        // and destroyItem removes it again.
        container.addView(convertView);

        return convertView;
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private Context getContext() {
        return mContext;
    }
}
