/*
 * List adapter for saved favourites. Each row shows an optional thumbnail, the topline, title and
 * description, and one flag for each other language the item has. A row can be selected through
 * toggleItemSelection, and selection is keyed by the item's link URL. Tapping a flag opens
 * ArticlesActivity over all favourites at that row, with the language switched. The selected URLs
 * can be saved into and restored from a Bundle so they survive recreation.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

    private static final int RESOURCE_ID = R.layout.list_item_favorite;
    /**
     * The key string differs from the constant's name, but both save and restore use this
     * constant, so the two stay in step.
     */
    private static final String STATE_SELECTED_ITEM_URLS = "STATE_SELECTED_ITEM_IDS";

    private Context mContext;
    private ArrayList<BookmarkableItem> mItems;
    /**
     * Holds link URLs rather than positions. A URL added twice is removed by toggleItemSelection
     * only one occurrence at a time.
     */
    private ArrayList<String> mSelectedItemUrls;
    private AQuery mAQuery;

    public FavoritesAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
        mItems = new ArrayList<BookmarkableItem>();
        mSelectedItemUrls = new ArrayList<String>();
    }

    public void setItems(ArrayList<BookmarkableItem> items) {
        mItems = items;
    }

    public ArrayList<BookmarkableItem> getItems() {
        return mItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RSSItem item = (RSSItem) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID, parent, false);
        }

        ImageView imageView = ViewHolder.get(convertView, R.id.item_favorite_image);
        ImageView deFlagView = ViewHolder.get(convertView, R.id.item_favorite_flag_de);
        ImageView frFlagView = ViewHolder.get(convertView, R.id.item_favorite_flag_fr);
        ImageView spFlagView = ViewHolder.get(convertView, R.id.item_favorite_flag_sp);
        ImageView brFlagView = ViewHolder.get(convertView, R.id.item_favorite_flag_br);
        TextView topLineView = ViewHolder.get(convertView, R.id.item_favorite_topline);
        TextView titleView = ViewHolder.get(convertView, R.id.item_favorite_title);
        TextView descriptionView = ViewHolder.get(convertView, R.id.item_favorite_description);

        // The image view is hidden when there is no image, so a recycled row does not keep showing
        // an old thumbnail.
        if (TextUtils.isEmpty(item.getImage())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            mAQuery.id(imageView).image(item.getImageWithWidthPx(200), true, true, getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width), R.drawable.missing_image_placeholder);
        }
        topLineView.setText(item.getTopline());
        titleView.setText(item.getTitle());

        // The inner fromHtml decodes the description, and joining it with the string turns the
        // result into plain text. A blue "» more" suffix is then added, and the whole string is
        // rendered as HTML once more.
        descriptionView.setText(Html.fromHtml(Html.fromHtml(item.getDescription()) + " <font color='#005BA2'>»&nbsp;more</font>"));

        // Flags map to language codes: ES shows the sp flag and PT shows the br flag.
        deFlagView.setVisibility(item.getLanguages().contains("DE") ? View.VISIBLE : View.GONE);
        frFlagView.setVisibility(item.getLanguages().contains("FR") ? View.VISIBLE : View.GONE);
        spFlagView.setVisibility(item.getLanguages().contains("ES") ? View.VISIBLE : View.GONE);
        brFlagView.setVisibility(item.getLanguages().contains("PT") ? View.VISIBLE : View.GONE);

        deFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied, but the items inside are shared. The chosen language is
                // therefore also set on the adapter's own item.
                ArrayList<BookmarkableItem> items = new ArrayList<BookmarkableItem>(mItems);
                items.get(position).setSelectedLanguage("DE");
                ArticlesActivity.show(getContext(), items, position);
            }
        });

        frFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BookmarkableItem> items = new ArrayList<BookmarkableItem>(mItems);
                items.get(position).setSelectedLanguage("FR");
                ArticlesActivity.show(getContext(), items, position);
            }
        });

        spFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BookmarkableItem> items = new ArrayList<BookmarkableItem>(mItems);
                items.get(position).setSelectedLanguage("ES");
                ArticlesActivity.show(getContext(), items, position);
            }
        });

        brFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BookmarkableItem> items = new ArrayList<BookmarkableItem>(mItems);
                items.get(position).setSelectedLanguage("PT");
                ArticlesActivity.show(getContext(), items, position);
            }
        });

        // The background is chosen each time the row is bound, so recycled rows match the current
        // selection.
        if (mSelectedItemUrls.contains(item.getLink())) {
            convertView.setBackgroundResource(R.drawable.list_selector_favorite_selected);
        } else {
            convertView.setBackgroundResource(R.drawable.list_selector_favorite_not_selected);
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

    /**
     * A new list replaces the old one, so a list earlier returned by getSelectedItemUrls keeps its
     * old contents.
     */
    public void clearSelection() {
        mSelectedItemUrls = new ArrayList<String>();
    }

    /**
     * Returns the live list; changes made by the caller alter the selection.
     */
    public ArrayList<String> getSelectedItemUrls() {
        return mSelectedItemUrls;
    }

    public void toggleItemSelection(String url) {
        if (mSelectedItemUrls.contains(url)) {
            mSelectedItemUrls.remove(url);
        } else {
            mSelectedItemUrls.add(url);
        }
    }

    public int getSelectionCount() {
        return mSelectedItemUrls.size();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(STATE_SELECTED_ITEM_URLS, mSelectedItemUrls);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This is null when the Bundle has no such key, for example when nothing was saved, and
        // the fallback below then gives an empty selection.
        mSelectedItemUrls = savedInstanceState.getStringArrayList(STATE_SELECTED_ITEM_URLS);
        if (mSelectedItemUrls == null) {
            mSelectedItemUrls = new ArrayList<String>();
        }
    }
}
