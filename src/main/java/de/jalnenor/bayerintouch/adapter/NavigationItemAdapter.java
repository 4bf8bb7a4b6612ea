/*
 * Renders navigation drawer entries, each with a text, a left icon and a selection marker. The
 * checked state comes from the parent ListView, which shows a checked entry in bold with its
 * marker visible. The parent must be a ListView with a choice mode other than none, because
 * otherwise getCheckedItemPositions returns null.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.NavigationItem;
import de.jalnenor.bayerintouch.util.ViewHolder;

public class NavigationItemAdapter extends ArrayAdapter<NavigationItem> {

    private static final int RESOURCE_ID = R.layout.list_item_drawer_navigation_item;

    public NavigationItemAdapter(Context context) {
        super(context, RESOURCE_ID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavigationItem item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(RESOURCE_ID, parent, false);
        }

        final ListView listView = (ListView) parent;

        final TextView textView = ViewHolder.get(convertView, R.id.item_drawer_navigation_textview);
        final View selectionView = ViewHolder.get(convertView, R.id.item_drawer_navigation_selection);

        // The entry supplies resource ids for both its text and its icon.
        textView.setText(item.getTextResId());
        textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);

        // Sets both states explicitly, so a recycled view never keeps bold text or a visible
        // marker from another position.
        if (listView.getCheckedItemPositions().get(position)) {
            textView.setTypeface(null, Typeface.BOLD);
            selectionView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            selectionView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
