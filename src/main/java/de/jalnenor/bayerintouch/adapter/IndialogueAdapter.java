/*
 * Feeds a sticky-header list of RSS items. Each ordinary item becomes a row whose layout depends
 * on whether it has an image or video and on how many languages it offers. Each special post
 * becomes a blank row and is shown instead as the sticky header over the rows after it.
 * getItemViewType picks one of five row types, getView inflates the matching layout and passes it
 * to initView, which fills in the fields and attaches click listeners. getHeaderId and
 * getHeaderView both group rows under the nearest special post at or before them, and clicks
 * either open an external link or open ArticlesActivity.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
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

import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.util.DateUtils;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class IndialogueAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Backing list for counts, lookups and click handling. Click handlers read it when the click
     * happens, so after setItems a stored position indexes the new list.
     */
    private ArrayList<RSSItem> mItems;
    private AQuery mAQuery;

    private Context mContext;

    /**
     * Row layouts for view types 0 to 3, in that order, as chosen by getItemViewType.
     */
    private static final int RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES = R.layout.list_item_indialogue_image_many_languages;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_ONE_LANGUAGE = R.layout.list_item_indialogue_image_one_language;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_MANY_LANGUAGES = R.layout.list_item_indialogue_no_image_many_languages;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_ONE_LANGUAGE = R.layout.list_item_indialogue_no_image_one_language;

    /**
     * Sticky variants of the same four layouts, used only by getHeaderView for special posts.
     */
    private static final int RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES_STICKY = R.layout.list_item_indialogue_image_many_languages_sticky;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_ONE_LANGUAGE_STICKY = R.layout.list_item_indialogue_image_one_language_sticky;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_MANY_LANGUAGES_STICKY = R.layout.list_item_indialogue_no_image_many_languages_sticky;
    private static final int RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_ONE_LANGUAGE_STICKY = R.layout.list_item_indialogue_no_image_one_language_sticky;

    public IndialogueAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);

        mItems = new ArrayList<RSSItem>();
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setItems(ArrayList<RSSItem> items) {
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled view is reused as is, since the list
        // hands back only views of the same type.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES, parent, false);
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_ONE_LANGUAGE, parent, false);
                }
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_MANY_LANGUAGES, parent, false);
                }
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_ONE_LANGUAGE, parent, false);
                }
                break;
            case 4:

                break;
        }
        // Type 4 rows are special posts, whose content appears in the sticky header, so the row
        // itself is an empty View and is never bound.
        if (viewType == 4) {
            if (convertView == null) {
                convertView = new View(getContext());
            }
        } else {
            // Binding runs on every call, so fields and listeners of a recycled row are
            // overwritten for the new position.
            convertView = initView(convertView, position);
        }

        return convertView;
    }

    private View initView(View convertView, final int position) {

        // Shared by rows and headers, so every row and sticky layout must contain all the ids
        // looked up below, because each result is used without a null check.
        final RSSItem item = (RSSItem) getItem(position);

        final ImageView articleImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_image);
        final ImageView deFlagImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_flag_de);
        final ImageView frFlagImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_flag_fr);
        final ImageView spFlagImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_flag_sp);
        final ImageView brFlagImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_flag_br);
        final TextView dateTextView = ViewHolder.get(convertView, R.id.list_item_indialogue_date);
        final TextView toplineTextView = ViewHolder.get(convertView, R.id.list_item_indialogue_topline);
        final TextView titleTextView = ViewHolder.get(convertView, R.id.list_item_indialogue_title);
        final TextView readerRatingTextView = ViewHolder.get(convertView, R.id.list_item_indialogue_reader_rating);
        final TextView commentsTextView = ViewHolder.get(convertView, R.id.list_item_indialogue_comments);
        final ImageView hasVideoImageView = ViewHolder.get(convertView, R.id.list_item_indialogue_has_video);
        final RatingBar ratingBar = ViewHolder.get(convertView, R.id.list_item_indialogue_rating);

        // The average is doubled and truncated, so 3.5 gives progress 7 and 3.7 gives 7 as well.
        ratingBar.setProgress((int) (2 * item.getRatingAverage()));

        if (!TextUtils.isEmpty(item.getPubDate())) {
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(DateUtils.formatDateString(item.getPubDate(), "US"));
        } else {
            dateTextView.setVisibility(View.GONE);
        }

        if (item.getVideo() > 0) {
            hasVideoImageView.setVisibility(View.VISIBLE);
        } else {
            hasVideoImageView.setVisibility(View.GONE);
        }

        // Loads a 200px-wide variant of the image with memory and file caching, scaled to the
        // thumbnail width, and shows the missing-image placeholder if loading fails.
        if (!TextUtils.isEmpty(item.getImage())) {
            mAQuery.id(articleImageView).image(item.getImageWithWidthPx(200), true, true, getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width), R.drawable.missing_image_placeholder);
        } else if (item.getVideo() > 0) {
            articleImageView.setImageResource(R.drawable.video_only_placeholder);
        }

        if (!TextUtils.isEmpty(item.getTopline())) {
            toplineTextView.setText(item.getTopline());
            toplineTextView.setVisibility(View.VISIBLE);
        } else {
            toplineTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            titleTextView.setText(item.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // Rating count and comment count are formatted through string resources with one argument
        // each.
        readerRatingTextView.setText(getContext().getString(R.string.article_reader_rating, item.getRatingCount()));
        commentsTextView.setText(getContext().getString(R.string.indialogue_comments_count_pattern, item.getCommentsCount()));

        // Each flag shows only when the item's language list contains its code: DE, FR, ES and PT
        // in that order.
        deFlagImageView.setVisibility(item.getLanguages().contains("DE") ? View.VISIBLE : View.GONE);
        frFlagImageView.setVisibility(item.getLanguages().contains("FR") ? View.VISIBLE : View.GONE);
        spFlagImageView.setVisibility(item.getLanguages().contains("ES") ? View.VISIBLE : View.GONE);
        brFlagImageView.setVisibility(item.getLanguages().contains("PT") ? View.VISIBLE : View.GONE);

        deFlagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the adapter position to an index in a copy of the list without
                // external-link items. For example, with [A external, B, C external, D] and D
                // clicked at position 3, two external items come before it, so D sits at index 1
                // of [B, D]. If the clicked item is itself external, its link opens instead.
                ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
                int deviation = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    final RSSItem currentItem = mItems.get(i);
                    if (currentItem.isLinkExternal()) {
                        items.remove(currentItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), currentItem.getLink());
                            return;
                        } else if (i < position) {
                            deviation++;
                        }
                    }
                }
                // Marks the chosen language on the clicked item before the filtered list is shown.
                items.get(position - deviation).setSelectedLanguage("DE");
                ArticlesActivity.show(getContext(), items, position - deviation);
            }
        });

        // Same mapping as the DE flag, selecting FR.
        frFlagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
                int deviation = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    final RSSItem currentItem = mItems.get(i);
                    if (currentItem.isLinkExternal()) {
                        items.remove(currentItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), currentItem.getLink());
                            return;
                        } else if (i < position) {
                            deviation++;
                        }
                    }
                }
                items.get(position - deviation).setSelectedLanguage("FR");
                ArticlesActivity.show(getContext(), items, position - deviation);
            }
        });

        // Same mapping, selecting ES.
        spFlagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
                int deviation = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    final RSSItem currentItem = mItems.get(i);
                    if (currentItem.isLinkExternal()) {
                        items.remove(currentItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), currentItem.getLink());
                            return;
                        } else if (i < position) {
                            deviation++;
                        }
                    }
                }
                items.get(position - deviation).setSelectedLanguage("ES");
                ArticlesActivity.show(getContext(), items, position - deviation);
            }
        });

        // Same mapping, selecting PT.
        brFlagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
                int deviation = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    final RSSItem currentItem = mItems.get(i);
                    if (currentItem.isLinkExternal()) {
                        items.remove(currentItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), currentItem.getLink());
                            return;
                        } else if (i < position) {
                            deviation++;
                        }
                    }
                }
                items.get(position - deviation).setSelectedLanguage("PT");
                ArticlesActivity.show(getContext(), items, position - deviation);
            }
        });

        // A tap on the row itself uses the same mapping but leaves the selected language
        // unchanged.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
                int deviation = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    final RSSItem currentItem = mItems.get(i);
                    if (currentItem.isLinkExternal()) {
                        items.remove(currentItem);
                        if (i == position) {
                            BaseActivity.handleUrl(getContext(), currentItem.getLink());
                            return;
                        } else if (i < position) {
                            deviation++;
                        }
                    }
                }
                ArticlesActivity.show(getContext(), items, position - deviation);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Type 4 for special posts. Otherwise, an item with an image and more than two languages keeps
     * type 0. The remaining cases go through the chain below.
     */
    @Override
    public int getItemViewType(int position) {
        final RSSItem item = (RSSItem) getItem(position);

        int type = 0;

        if (item.getSpecialPost() > 0) {
            type = 4;
        } else {
            // This branch handles items without an image or with two or fewer languages. For
            // example, no image, a video and three languages gives 0; an image with two languages
            // gives 1; no image, no video and three languages gives 2; no image, no video and one
            // language gives 3.
            if (TextUtils.isEmpty(item.getImage()) || item.getLanguages().size() <= 2) {
                if (!TextUtils.isEmpty(item.getImage()) && item.getLanguages().size() <= 2) {
                    type = 1;
                } else if (item.getVideo() > 0 && item.getLanguages().size() > 2) {
                    type = 0;
                } else if (item.getVideo() > 0 && item.getLanguages().size() <= 2) {
                    type = 1;
                } else if (item.getLanguages().size() > 2) {
                    type = 2;
                } else if (item.getLanguages().size() <= 2) {
                    type = 3;
                }
            }
        }
        return type;
    }

    /**
     * Must cover every value getItemViewType can return, 0 to 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * convertView is ignored; a new header is inflated on every call. Special posts use the sticky
     * layouts, picked by the same image/video/language rules as the row types. Any row of a group
     * gets the header of the special post that starts the group.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Walks back to the nearest special post at or before the position. It stops at 0, so rows
        // before the first special post land on position 0.
        while (position > 0 && ((RSSItem) getItem(position)).getSpecialPost() == 0) {
            position--;
        }
        final RSSItem item = (RSSItem) getItem(position);

        View view = null;
        // The layout is chosen from image, video and language count, with the same thresholds as
        // the row types.
        if (item.getSpecialPost() != 0) {
            if (!TextUtils.isEmpty(item.getImage()) && item.getLanguages().size() > 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES_STICKY, parent, false);
            } else if (!TextUtils.isEmpty(item.getImage()) && item.getLanguages().size() <= 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_ONE_LANGUAGE_STICKY, parent, false);
            } else if (item.getVideo() > 0 && item.getLanguages().size() > 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES_STICKY, parent, false);
            } else if (item.getVideo() > 0 && item.getLanguages().size() <= 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_ONE_LANGUAGE_STICKY, parent, false);
            } else if (item.getLanguages().size() > 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_MANY_LANGUAGES_STICKY, parent, false);
            } else if (item.getLanguages().size() <= 2) {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_NO_IMAGE_AND_ONE_LANGUAGE_STICKY, parent, false);
            } else {
                view = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_INDIALOGUE_WITH_IMAGE_AND_MANY_LANGUAGES_STICKY, parent, false);
            }
        } else {
            // Rows with no special post above them get an empty header.
            return new View(getContext());
        }
        // The header is bound with the special post's position, so its listeners open that post.
        return initView(view, position);
    }

    /**
     * Counts the special posts up to and including the position, so rows under the same special
     * post share an id. For example, with special posts at 0 and 5, positions 0 to 4 get 1 and
     * positions 5 onward get 2; rows before any special post get 0. Each call scans from the
     * start.
     */
    @Override
    public long getHeaderId(int position) {
        int deviation = 0;
        for (int i = 0; i <= position; i++) {
            final RSSItem item = (RSSItem) getItem(i);
            if (item.getSpecialPost() > 0) {
                deviation++;
            }
        }
        return deviation;
    }
}
