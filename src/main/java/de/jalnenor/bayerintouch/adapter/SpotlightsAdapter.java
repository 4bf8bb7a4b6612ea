/*
 * Feeds a list of spotlight RSSItems into list rows, picking a compact or a multi-language row
 * layout per item, filling image, texts and language flags, and wiring taps. Row taps and flag
 * taps share one routine. The first row opens a facts screen through
 * SingleFragmentActivity.displayFacts. Any other row either opens its external link through
 * BaseActivity.handleUrl or starts ArticlesActivity over the list with the first row and
 * external-link items removed. Handlers read mItems when tapped, not when bound, so they work on
 * whatever list setItems last stored.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;
import de.jalnenor.bayerintouch.util.ViewHolder;

import java.util.ArrayList;

public class SpotlightsAdapter extends BaseAdapter {

    /**
     * Layout for view type 0, items with at most two languages; the second constant is the layout
     * for view type 1, three or more languages.
     */
    private static final int RESOURCE_ID_ONE_LANGUAGE = R.layout.list_item_spotlights_one_language;
    private static final int RESOURCE_ID_MANY_LANGUAGES = R.layout.list_item_spotlights_many_languages;

    /**
     * One image loader bound to the adapter's context, reused for every row's image request.
     */
    private AQuery mAQuery;
    private ArrayList<RSSItem> mItems;
    private Context mContext;

    public SpotlightsAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);

        mItems = new ArrayList<RSSItem>();
    }

    /**
     * Stores the list by reference without notifying, so the caller has to call
     * notifyDataSetChanged for the list view to redraw; later changes to the passed list show
     * through because no copy is made.
     */
    public void setItems(ArrayList<RSSItem> items) {
        mItems = items;
    }
    
    /**
     * Binds one row: inflates only when no recycled view is given, looks up child views through
     * ViewHolder.get, sets flags, image and texts, then installs fresh click listeners that
     * capture this position, replacing any listeners left on a recycled view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final RSSItem item = (RSSItem) getItem(position);

        // Because getViewTypeCount and getItemViewType make the ListView keep two separate recycle
        // pools, a non-null convertView already has the right layout, so the layout is chosen only
        // when inflating.
        if (convertView == null) {
        	switch (getItemViewType(position)) {
                case 0:
        		    convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_ONE_LANGUAGE, parent, false);
                    break;
                case 1:
                	convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_MANY_LANGUAGES, parent, false);
                	break;
            }
        }

        ImageView image = ViewHolder.get(convertView, R.id.list_item_spotlights_image);
        TextView topline = ViewHolder.get(convertView, R.id.list_item_spotlights_topline);
        TextView title = ViewHolder.get(convertView, R.id.list_item_spotlights_title);
        TextView description = ViewHolder.get(convertView, R.id.list_item_spotlights_description);

        View flagsLayout = ViewHolder.get(convertView, R.id.item_spotlights_flags);
        ImageView flagDE = ViewHolder.get(convertView, R.id.list_item_spotlights_flag_de);
        ImageView flagFR = ViewHolder.get(convertView, R.id.list_item_spotlights_flag_fr);
        ImageView flagSP = ViewHolder.get(convertView, R.id.list_item_spotlights_flag_sp);
        ImageView flagBR = ViewHolder.get(convertView, R.id.list_item_spotlights_flag_br);
        
        // Each flag shows only when its code is among the item's languages; flagSP is keyed to
        // "ES" and flagBR to "PT".
        flagDE.setVisibility(item.getLanguages().contains("DE") ? View.VISIBLE : View.GONE);
        flagFR.setVisibility(item.getLanguages().contains("FR") ? View.VISIBLE : View.GONE);
        flagSP.setVisibility(item.getLanguages().contains("ES") ? View.VISIBLE : View.GONE);
        flagBR.setVisibility(item.getLanguages().contains("PT") ? View.VISIBLE : View.GONE);
        
        // With zero or one language the whole flag strip is hidden; with two or more it shows,
        // holding the flags set just above.
        if (item.getLanguages().size() <= 1){
        	flagsLayout.setVisibility(View.GONE);
        } else {
        	flagsLayout.setVisibility(View.VISIBLE);
        }

        // Requests the 200 px image, cached in memory and on file and decoded to 200 px wide; the
        // AQuery.GONE fallback hides the image view if loading fails.
        mAQuery.id(image).image(item.getImageWithWidthPx(200), true, true, 200, AQuery.GONE);
        topline.setText(item.getTopline());
        title.setText(item.getTitle());
        // The description is parsed as HTML with a blue "» more" suffix; the &nbsp; keeps the
        // arrow and the word on one line.
        description.setText(Html.fromHtml(item.getDescription() + " <font color='#005BA2'>»&nbsp;more</font>"));

        flagDE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    ArrayList<RSSItem> items = new ArrayList<>(mItems);
                    // offset counts entries dropped before the tapped row: it starts at 1 for row
                    // 0, removed below, and grows for each earlier external item. Example: items
                    // A, B, C(external), D and a tap on row 3 remove C and then A, leaving B, D,
                    // and index 3 - 2 = 1 selects D.
                    int offset = 1;
                    for (int i = 1; i < mItems.size(); i++) {
                        RSSItem rssItem = mItems.get(i);
                        if (rssItem.isLinkExternal()) {
                            // Removes by object from a shallow copy, so mItems keeps every item.
                            items.remove(rssItem);
                            if (i == position) {
                                // An external item never reaches ArticlesActivity; its link goes
                                // to BaseActivity.handleUrl and the handler stops.
                                BaseActivity.handleUrl(getContext(), rssItem.getLink());
                                return;
                            } else if (i < position) {
                                offset++;
                            }
                        }
                    }
                    // The loop starts at 1, so row 0 is never checked for an external link and is
                    // dropped here in every case.
                    items.remove(0);
                    // The copy holds the same RSSItem objects as mItems, so the selected language
                    // is set on the shared item and stays set for later taps and bindings.
                    items.get(position - offset).setSelectedLanguage("DE");
                    ArticlesActivity.show(getContext(), items, position - offset);
                } else {
                    // Row 0 opens the facts screen in the tapped language, passing the full
                    // language list of that first item.
                    SingleFragmentActivity.displayFacts(getContext(), "DE", mItems.get(0).getLanguages());
                }
               
            }
        });

        // Same routine as the German flag, selecting "FR".
        flagFR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    ArrayList<RSSItem> items = new ArrayList<>(mItems);
                    int offset = 1;
                    for (int i = 1; i < mItems.size(); i++) {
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
                    items.remove(0);
                    items.get(position - offset).setSelectedLanguage("FR");
                    ArticlesActivity.show(getContext(), items, position - offset);
                } else {
                    SingleFragmentActivity.displayFacts(getContext(), "FR", mItems.get(0).getLanguages());
                }
            }
        });

        // Same routine, selecting "ES".
        flagSP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    ArrayList<RSSItem> items = new ArrayList<>(mItems);
                    int offset = 1;
                    for (int i = 1; i < mItems.size(); i++) {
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
                    items.remove(0);
                    items.get(position - offset).setSelectedLanguage("ES");
                    ArticlesActivity.show(getContext(), items, position - offset);
                } else {
                    SingleFragmentActivity.displayFacts(getContext(), "ES", mItems.get(0).getLanguages());
                }
            }
        });

        // Same routine, selecting "PT".
        flagBR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    ArrayList<RSSItem> items = new ArrayList<>(mItems);
                    int offset = 1;
                    for (int i = 1; i < mItems.size(); i++) {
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
                    items.remove(0);
                    items.get(position - offset).setSelectedLanguage("PT");
                    ArticlesActivity.show(getContext(), items, position - offset);
                } else {
                    SingleFragmentActivity.displayFacts(getContext(), "PT", mItems.get(0).getLanguages());
                }
            }
        });

        // A tap on the row body runs the same routine without setting a language, and for row 0
        // asks for the facts in "EN".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    ArrayList<RSSItem> items = new ArrayList<>(mItems);
                    int offset = 1;
                    for (int i = 1; i < mItems.size(); i++) {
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
                    items.remove(0);
                    ArticlesActivity.show(getContext(), items, position - offset);
                } else {
                    SingleFragmentActivity.displayFacts(getContext(), "EN", mItems.get(0).getLanguages());
                }
            }
        });

        return convertView;
    }

    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * Up to two languages map to type 0 and three or more to type 1, the two values
     * getViewTypeCount allows.
     */
    @Override
    public int getItemViewType(int position) {
    	RSSItem item = (RSSItem) getItem(position);
        // View types must lie in [0, getViewTypeCount())
        return (item.getLanguages().size() <= 2) ? 0 : 1 ;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0; BaseAdapter's hasStableIds is left at false, so the list view
        // does not rely on these ids.
        return 0;
    }

    /**
     * The constructor's context, used both to inflate rows and to start activities from taps.
     */
    private Context getContext() {
        return mContext;
    }
}
