/*
 * Pager adapter that creates one ArticleFragment for each bookmarkable item.
 * FragmentStatePagerAdapter can destroy the fragments of pages that are off screen and rebuild
 * them later.
 */
package de.jalnenor.bayerintouch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.ui.fragment.ArticleFragment;

import java.util.ArrayList;

public class ArticlesAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BookmarkableItem> mItems = new ArrayList<BookmarkableItem>();

    public ArticlesAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setItems(ArrayList<BookmarkableItem> items) {
        // The adapter keeps the caller's list itself rather than a copy. The pager only sees a new
        // count after notifyDataSetChanged is called.
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        return ArticleFragment.getInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
