// Stand-in for com.sothree's MultiItemRowListAdapter
// (com.sothree.multiitemrowlistadapter.MultiItemRowListAdapter), which no registry serves.
package com.sothree.multiitemrowlistadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.Arrays;

/**
 * Shows the items of an inner adapter in rows of a fixed number of columns, each a horizontal
 * {@link LinearLayout} whose items share its width equally, spacing pixels apart. The items' own
 * views keep their click listeners; changes of the inner adapter's data are passed on.
 */
public class MultiItemRowListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ListAdapter mAdapter;
    private final int mColumns;
    private final int mSpacing;

    public MultiItemRowListAdapter(Context context, ListAdapter adapter, int columns, int spacing) {
        mContext = context;
        mAdapter = adapter;
        mColumns = columns;
        mSpacing = spacing;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return (mAdapter.getCount() + mColumns - 1) / mColumns;
    }

    /**
     * The inner adapter's first item of the row.
     */
    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position * mColumns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The inner adapter's view type of each cell, to recycle a cell only for its own type;
            // the empty cells made here have none.
            int[] cellTypes = new int[mColumns];
            Arrays.fill(cellTypes, Adapter.IGNORE_ITEM_VIEW_TYPE);
            row.setTag(cellTypes);
            for (int column = 0; column < mColumns; column++) {
                row.addView(new View(mContext), column, getCellParams(column));
            }
        }
        int[] cellTypes = (int[]) row.getTag();

        for (int column = 0; column < mColumns; column++) {
            int itemPosition = position * mColumns + column;
            View cell = row.getChildAt(column);
            if (itemPosition >= mAdapter.getCount()) {
                // The cell keeps its width and spacing, so a short last row lines up with the others.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }

            int type = mAdapter.getItemViewType(itemPosition);
            boolean recyclable = type != Adapter.IGNORE_ITEM_VIEW_TYPE && cellTypes[column] == type;
            View itemView = mAdapter.getView(itemPosition, recyclable ? cell : null, row);
            cellTypes[column] = type;
            itemView.setVisibility(View.VISIBLE);
            if (itemView != cell) {
                row.removeViewAt(column);
                row.addView(itemView, column, getCellParams(column));
            }
        }
        return row;
    }

    /**
     * Equal weights share the row's width; every cell but the first keeps spacing to its left.
     */
    private LinearLayout.LayoutParams getCellParams(int column) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = column == 0 ? 0 : mSpacing;
        return params;
    }
}
