/*
 * Shows the stored favorites in a list with header and footer views, and lets the user open them
 * or select several for deletion through a contextual action mode. A database opened in onAttach
 * backs a FavoritesDao. onStart reloads all favorites from it into the adapter each time the
 * fragment starts, and onDetach closes the database again. A long press, or a tap while the mode
 * is open, toggles an item's selection in the adapter. The delete action removes every selected
 * link through the DAO, reloads the list and ends the mode. The selection and whether the mode was
 * open are saved and restored across recreation.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.adapter.FavoritesAdapter;
import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.db.DatabaseHelper;
import de.jalnenor.bayerintouch.db.dao.FavoritesDao;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ActionMode.Callback {

    /**
     * Bundle key recording whether the action mode was open when state was saved, so
     * onActivityCreated can reopen it.
     */
    private static final String STATE_ACTION_MODE_ACTIVE = "STATE_ACTION_MODE_ACTIVE";

    /**
     * Non-null while the contextual action mode is open; the click handlers use it to choose
     * between opening an article and toggling selection.
     */
    private ActionMode mActionMode;

    private ListView mListView;
    private FavoritesAdapter mAdapter;

    private FavoritesDao mFavoritesDao;

    private DatabaseHelper mDatabaseHelper;
    /**
     * Writable connection opened in onAttach and handed to the DAO; it is closed in onDetach, so
     * the DAO must not be used after detach.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracks only the first creation, not a recreation that restores saved state.
        if (savedInstanceState == null) {
            Tracker.trackScreenChange("Favorites");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mDatabaseHelper = new DatabaseHelper(activity);
        mDatabase = mDatabaseHelper.getWritableDatabase();

        // The DAO is built after the database is opened because it is given this connection.
        mFavoritesDao = new FavoritesDao(mDatabase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is looked up here because onActivityCreated adds the header, footer, adapter
        // and listeners to it.
        mListView= (ListView) getView().findViewById(R.id.favorites_list);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.favorites_title);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, mListView, false);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, mListView, false);

        // Header and footer are added before setAdapter, which ListView requires for headers on
        // older Android versions.
        mListView.addFooterView(footerView);
        mListView.addHeaderView(headerView);

        mAdapter = new FavoritesAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Restores the adapter's saved selection and reopens the action mode if it was open; the
        // items themselves are reloaded in onStart.
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            mAdapter.notifyDataSetChanged();

            boolean startActionMode = savedInstanceState.getBoolean(STATE_ACTION_MODE_ACTIVE, false);
            if (startActionMode) {
                startActionMode();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mAdapter.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ACTION_MODE_ACTIVE, mActionMode != null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so favorites changed while the fragment was stopped show up when
        // it returns.
        ArrayList<BookmarkableItem> favorites = mFavoritesDao.getAll();
        mAdapter.setItems(favorites);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The action mode is ended before the database is closed, because ending it clears the
        // selection and touches the adapter.
        finishActionMode();
        mDatabase.close();
        mDatabaseHelper.close();
    }

    private void startActionMode() {
        // startSupportActionMode calls back onCreateActionMode with this fragment as the callback;
        // the cast requires the host to be an ActionBarActivity.
        mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(this);
    }

    private void finishActionMode() {
        if (mActionMode != null) {
            // finish() also triggers onDestroyActionMode, which clears the selection and nulls the
            // field too.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header view, so the header count is subtracted to get the
        // adapter index. The header and footer views have no item.
        int index = position - mListView.getHeaderViewsCount();
        // Starts the mode only if none is open; onCreateActionMode also turns long clicks off
        // while it is open.
        if (mActionMode == null && index >= 0 && index < mAdapter.getCount()) {
            startActionMode();

            // Selection is keyed by the item's link, not its position.
            RSSItem item = (RSSItem) mAdapter.getItem(index);
            mAdapter.toggleItemSelection(item.getLink());
            mAdapter.notifyDataSetChanged();
        }

        // Always consumes the long press, so no ordinary click follows it, even on the header or
        // footer.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions include the header view; the header and footer views have no item
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        if (mActionMode == null) {
            // With one header, a tap at list position 3 opens the article viewer on index 2 of the
            // full item list.
            ArticlesActivity.show(getActivity(), mAdapter.getItems(), index);
        } else {
            RSSItem item = (RSSItem) mAdapter.getItem(index);
            mAdapter.toggleItemSelection(item.getLink());
            mAdapter.notifyDataSetChanged();

            // Deselecting the last selected item closes the mode.
            if (mAdapter.getSelectionCount() == 0) {
                finishActionMode();
            }
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {
            case R.id.menu_favorites_delete:

                // Selected items are deleted by their URL, the same key used for selection.
                ArrayList<String> urls = mAdapter.getSelectedItemUrls();
                for (String url : urls) {
                    mFavoritesDao.delete(url);
                }

                // The list is reloaded from the database instead of being edited in the adapter,
                // so it matches what is stored.
                ArrayList<BookmarkableItem> items = mFavoritesDao.getAll();
                mAdapter.setItems(items);
                mAdapter.notifyDataSetChanged();
                finishActionMode();

                returnValue = true;
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.favorites_cab, menu);
        // Long clicks are switched off while the mode is open, so further long presses don't reach
        // onItemLongClick.
        mListView.setLongClickable(false);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu never changes after creation, so nothing is updated.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, by the delete action or by the user dismissing it, so both
        // paths restore long clicks and clear the selection.
        mListView.setLongClickable(true);
        mAdapter.clearSelection();
        mAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

}
