/*
 * Shows a swipeable pager of the articles passed in the launch intent, with a bottom bar for
 * previous/next, font size and a favorite toggle. Favorites are read and written through a
 * FavoritesDao on a writable database that is opened in onCreate and closed in onDestroy. Font
 * size changes are stored in preferences first and then announced by a local broadcast.
 * onPageSelected is the single place that refreshes the counter, tracking and favorite button, so
 * every path that lands on page 0 without a pager event calls it directly.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.AppPreferences;
import de.jalnenor.bayerintouch.adapter.ArticlesAdapter;
import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.db.DatabaseHelper;
import de.jalnenor.bayerintouch.db.dao.FavoritesDao;
import de.jalnenor.bayerintouch.ui.fragment.ArticleFragment;
import de.jalnenor.bayerintouch.ui.fragment.BottomNavigationFragment;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

public class ArticlesActivity extends BaseDrawerActivity implements ArticleFragment.OnBarsToggleListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String EXTRA_START_ITEM_POSITION = "EXTRA_START_ITEM_POSITION";
    private static final String EXTRA_ITEMS = "EXTRA_ITEMS";

    private ViewPager mPager;
    /**
     * Parcelable list read from the intent; indexes into it match pager positions one to one.
     */
    private ArrayList<BookmarkableItem> mItems;
    /**
     * Only applied when the activity is first created; after recreation the pager keeps its own
     * restored page.
     */
    private int mStartPosition;

    private View mFavoritesView;
    private View mNavigationView;
    private View mFontDecreaseView;
    private View mFontIncreaseView;
    private View mPrevView;
    private View mNextView;
    private TextView mCountView;

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private FavoritesDao mFavoritesDao;

    public static void show(Context context, ArrayList<? extends BookmarkableItem> items, int startItemPosition) {
        Intent intent = new Intent(context, ArticlesActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ITEMS, items);
        intent.putExtra(EXTRA_START_ITEM_POSITION, startItemPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        mDatabaseHelper = new DatabaseHelper(this);
        // The same database handle backs every favorite lookup and write until onDestroy closes
        // it.
        mDatabase = mDatabaseHelper.getWritableDatabase();
        mFavoritesDao = new FavoritesDao(mDatabase);

        mItems = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        mStartPosition = getIntent().getIntExtra(EXTRA_START_ITEM_POSITION, 0);

        findViews();
        initViews();
    }

    private void findViews() {
        mFavoritesView = findViewById(R.id.articles_favorites);
        mNavigationView = findViewById(R.id.articles_navigation);
        mPrevView = findViewById(R.id.articles_prev);
        mNextView = findViewById(R.id.articles_next);
        mFontDecreaseView = findViewById(R.id.articles_font_decrease);
        mFontIncreaseView = findViewById(R.id.articles_font_increase);
        mCountView = (TextView) findViewById(R.id.articles_count);
        mPager = (ViewPager) findViewById(R.id.aticles_pager);
    }

    private void initViews() {
        ArticlesAdapter adapter = new ArticlesAdapter(getSupportFragmentManager());
        adapter.setItems(mItems);
        mPager.setAdapter(adapter);

        mPrevView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mFontDecreaseView.setOnClickListener(this);
        mFontIncreaseView.setOnClickListener(this);
        mFavoritesView.setOnClickListener(this);
        mPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mPager.setCurrentItem(mStartPosition);
            if (mStartPosition == 0) {
                // Example: a list opened at item 0 still needs its counter set to "1/n" and its
                // favorite state loaded, so the callback is invoked by hand.
                onPageSelected(0); //Page select callback is not called if start position is 0
            }
        } else if (mPager.getCurrentItem() == 0) {
            onPageSelected(0); // nor when the pager restores page 0
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed before the helper that opened it.
        mDatabase.close();
        mDatabaseHelper.close();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean value;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key brings back an action bar hidden by onHideBars and consumes the
                // event by returning true.
                getSupportActionBar().show();
                value = true;
                break;
            default:
                value = super.onKeyUp(keyCode, event);
        }

        return value;
    }

    private void updateFavoritesButton() {
        // The favorite state always follows the page currently shown, not the one the button was
        // last set for.
        int index = mPager.getCurrentItem();
        BookmarkableItem item = mItems.get(index);

        // The article link is the key for favorites, both here and in the toggle in onClick.
        if (mFavoritesDao.isFavoriteExists(item.getLink())) {
            mFavoritesView.setSelected(true);
        } else {
            mFavoritesView.setSelected(false);
        }
    }

    @Override
    public void onDisplayBars() {
        getSupportActionBar().show();
        mNavigationView.setVisibility(View.VISIBLE);

        // The bottom navigation fragment may be absent from the layout, so it is only shown when
        // found.
        BottomNavigationFragment bottomFragment = (BottomNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_bottom_navigation);
        if (bottomFragment != null) {
            getSupportFragmentManager().beginTransaction().show(bottomFragment).commit();
        }
    }

    @Override
    public void onHideBars() {
        getSupportActionBar().hide();
        mNavigationView.setVisibility(View.GONE);

        BottomNavigationFragment bottomFragment = (BottomNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_bottom_navigation);
        if (bottomFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(bottomFragment).commit();
        }
    }

    @Override
    protected boolean isNeedToShowDrawerToggle() {
        // Without a drawer toggle the base class uses this activity as drawer listener and lets
        // the home button finish it.
        return false;
    }

    @Override
    public void onClick(View view) {
        int index = mPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.articles_font_decrease:
                // At the lower bound nothing is stored and no broadcast is sent, so fragments are
                // not told about a change that did not happen.
                if (getPreferences().getDefaultFontSize() != AppPreferences.MIN_FONT_SIZE) {
                    getPreferences().decreaseDefaultFontSize();
                    notifyAboutFontSizeChanged();
                }
                break;
            case R.id.articles_font_increase:
                if (getPreferences().getDefaultFontSize() != AppPreferences.MAX_FONT_SIZE) {
                    getPreferences().increaseDefaultFontSize();
                    notifyAboutFontSizeChanged();
                }
                break;
            case R.id.articles_favorites:
                BookmarkableItem item = mItems.get(index);
                // Toggles: an existing favorite with this link is deleted, otherwise the whole
                // item is saved, and the button is refreshed from the stored state afterwards.
                if (mFavoritesDao.isFavoriteExists(item.getLink())) {
                    mFavoritesDao.delete(item.getLink());
                } else {
                    mFavoritesDao.save(item);
                }
                updateFavoritesButton();
                break;
            case R.id.articles_prev:
                mPager.setCurrentItem(index-1, true);
                // Moving from page 1 to page 0 gets the same manual page-0 callback as
                // onPostCreate, so the counter and favorite button are refreshed there too.
                if (index == 1) {
                    onPageSelected(0);
                }
                break;
            case R.id.articles_next:
                mPager.setCurrentItem(index+1, true);
                break;
        }
    }

    private void notifyAboutFontSizeChanged() {
        // Both callers update the stored font size before this is sent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ArticleFragment.ACTION_FONT_SIZE_CHANGED));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: position 2 in a list of 5 shows "3/5"; a single article hides the counter and
        // both arrows and is not tracked.
        if (mItems.size() > 1) {
            BookmarkableItem item = mItems.get(position);
            mCountView.setText((position + 1) + "/" + mItems.size());
            Tracker.trackArticle(item.getLink());
        } else {
            mCountView.setVisibility(View.GONE);
            mPrevView.setVisibility(View.GONE);
            mNextView.setVisibility(View.GONE);
        }

        // Runs for single-item lists as well, so the favorite button is always in step with the
        // shown article.
        updateFavoritesButton();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
