/*
 * List adapter for fact entries. Each row shows a thumbnail, a title and description decoded from
 * HTML, and one clickable line for each additional link of the entry. Clicking a link does one of
 * two things: an external URL goes to BaseActivity.handleUrl, while an internal link turns every
 * internal link of every entry into its own BookmarkableItem and opens ArticlesActivity at the
 * clicked one. setItems replaces the list and setLanguage sets the language copied onto the
 * generated items; neither call notifies the list view.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.data.RSSLink;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

public class FactsAdapter extends BaseAdapter {

    private static final int RESOURCE_ID = R.layout.list_item_facts;

    private Context mContext;
    private ArrayList<RSSItem> mItems;
    /**
     * Used when no language has been set; it is copied onto every item built from a link.
     */
    private String mLanguage = "EN";

    private AQuery mAQuery;

    public FactsAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
        mItems = new ArrayList<RSSItem>();
    }

    public void setItems(ArrayList<RSSItem> items) {
        mItems = items;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RSSItem item = (RSSItem) getItem(position);

        // A recycled row is reused as it is, so every view in it must be reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID, parent, false);
        }

        ImageView imageView = ViewHolder.get(convertView, R.id.list_item_facts_image);
        TextView titleView = ViewHolder.get(convertView, R.id.list_item_facts_title);
        TextView descriptionView = ViewHolder.get(convertView, R.id.list_item_facts_description);
        LinearLayout linksView = ViewHolder.get(convertView, R.id.list_item_facts_links);

        // The image URL asks for a width of 200 px. Memory and file caching are both on, the
        // result is downsampled to the thumbnail width, and the placeholder is shown if loading
        // fails.
        mAQuery.id(imageView).image(item.getImageWithWidthPx(200), true, true, getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width), R.drawable.missing_image_placeholder);
        // Decoded twice: the first pass turns escaped entities into markup, the second renders it,
        // e.g. "&lt;b&gt;x&lt;/b&gt;" ends as bold x.
        titleView.setText(Html.fromHtml(Html.fromHtml(item.getTitle()).toString()));
        descriptionView.setText(Html.fromHtml(Html.fromHtml(item.getDescription()).toString()));


        // A recycled row still holds the link views of its previous entry, so they are removed
        // before this entry's links are added.
        linksView.removeAllViews();
        for (int i = 0; i < item.getAdditionalLinks().size(); i++) {
            final RSSLink currentLink = item.getAdditionalLinks().get(i);
            TextView linkView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_link, parent, false);
            linkView.setText("» " + currentLink.getDescription());
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<BookmarkableItem> items = new ArrayList<BookmarkableItem>();
                    // The index ends up being the clicked link's position among internal links
                    // only. Example: entry 0 has links [A internal, B external] and entry 1 has [C
                    // internal]. Clicking C gives 2 + 0, and subtracting one for B gives 1, which
                    // is C's index in the list [A, C].
                    int selectedLinkPosition = 0;
                    // only external links in front of the clicked one shift its index
                    boolean currentLinkReached = false;
                    for (int i = 0; i < mItems.size(); i++) {
                        RSSItem item = mItems.get(i);
                        // Every link of an earlier entry counts, the clicked entry counts up to
                        // the clicked link, and later entries add nothing.
                        if (i < position) {
                            selectedLinkPosition += item.getAdditionalLinks().size();
                        } else if (i == position) {
                            selectedLinkPosition += item.getAdditionalLinks().indexOf(currentLink);
                        }
                        // This scans every link of every entry in order. It returns early only
                        // when the clicked link is external.
                        for (RSSLink link : item.getAdditionalLinks()) {
                            if (link.isExternal()) {
                                if (!currentLinkReached) {
                                    selectedLinkPosition--;
                                }
                                // The check compares references, not equals, because the clicked
                                // link is the very object taken from the list.
                                if (link == currentLink) {
                                    BaseActivity.handleUrl(getContext(), link.getUrl());
                                    return;
                                }
                            } else {
                                if (link == currentLink) {
                                    currentLinkReached = true;
                                }
                                // Each internal link becomes a copy of its entry. The link URL is
                                // HTML-decoded (e.g. "&amp;" becomes "&"), the entry's title moves
                                // to the topline, and the link text becomes the title.
                                BookmarkableItem fakeItem = new BookmarkableItem(item);
                                //set fake link
                                fakeItem.setLink(Html.fromHtml(link.getUrl()).toString());
                                //now correct lines (topline = title; title = descr)
                                fakeItem.setTopline(fakeItem.getTitle());
                                fakeItem.setTitle(link.getDescription());
                                // Always false here, since only non-external links reach this
                                // branch.
                                fakeItem.setLinkExternal(link.isExternal());
                                fakeItem.setSelectedLanguage(mLanguage);
                                items.add(fakeItem);
                            }
                        }
                    }
                    // The list holds only internal links, which is why the index was reduced for
                    // the external ones.
                    ArticlesActivity.show(getContext(), items, selectedLinkPosition);
                }
            });
            linksView.addView(linkView);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private Context getContext() {
        return mContext;
    }
}
