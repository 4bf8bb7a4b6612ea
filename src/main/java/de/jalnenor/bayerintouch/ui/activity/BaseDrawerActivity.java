/*
 * Abstract base that places a subclass's layout inside a drawer layout, because its setContentView
 * override inflates into the drawer's content frame. A choice in the side drawer is only stored as
 * a pending destination, and MainActivity is started with CLEAR_TOP once the drawer reports idle,
 * in onStart or after state restore. A choice in the bottom navigation starts it at once.
 * Subclasses pick between a drawer toggle and a plain back-style home button through
 * isNeedToShowDrawerToggle, and the checked destination is kept in a static field shared by every
 * instance.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.NavigationItem;
import de.jalnenor.bayerintouch.data.NavigationItem.DESTINATION;
import de.jalnenor.bayerintouch.ui.fragment.BottomNavigationFragment;
import de.jalnenor.bayerintouch.ui.fragment.DrawerFragment;

public abstract class BaseDrawerActivity extends BaseActivity implements DrawerFragment.OnDrawerNavigationListener, BottomNavigationFragment.OnBottomNavigationListener, DrawerLayout.DrawerListener {

    protected static final String EXTRA_DESTINATION = "EXTRA_DESTINATION";

    private static final String STATE_PENDING_DESTINATION = "STATE_PENDING_DESTINATION";
    /**
     * Read on restore with a default of true, so the bar is shown when no value was stored.
     */
    private static final String STATE_ACTIONBAR_VISIBLE = "STATE_ACTIONBAR_HIDDEN";

    /**
     * Static, so the last selected destination is shared by every drawer activity for the life of
     * the process.
     */
    private static NavigationItem.DESTINATION mCurrentNavigationPlace = DESTINATION.NEWS;

    private DrawerLayout mDrawerLayout;
    private FrameLayout mContentView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Null when no navigation is waiting; resolvePendingDestination starts the launch and then
     * clears it.
     */
    private DESTINATION mPendingDestination;

    public static DESTINATION getCurrentPlace() {
        return mCurrentNavigationPlace;
    }

    private static void setCurrentPlace(DESTINATION currentNavigationPlace) {
        mCurrentNavigationPlace = currentNavigationPlace;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the framework method directly because this class's own override would inflate into
        // a content frame that does not exist yet; findViews depends on this layout.
        super.setContentView(R.layout.activity_base_drawer);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void findViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mContentView = (FrameLayout) findViewById(R.id.drawer_content);
    }

    private void initViews() {
        if (isNeedToShowDrawerToggle()) {
            // Forwards every toggle callback to this activity's DrawerListener methods, so the
            // idle-state navigation in onDrawerStateChanged runs with or without a toggle.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    BaseDrawerActivity.this.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    BaseDrawerActivity.this.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    BaseDrawerActivity.this.onDrawerSlide(drawerView, slideOffset);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    BaseDrawerActivity.this.onDrawerStateChanged(newState);
                }

            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } else {
            mDrawerLayout.setDrawerListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A destination picked but not yet resolved survives recreation and is resolved once
        // restored.
        outState.putSerializable(STATE_PENDING_DESTINATION, mPendingDestination);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPendingDestination = (DESTINATION) savedInstanceState.getSerializable(STATE_PENDING_DESTINATION);
        // onStart ran before this restore, so the restored destination is resolved here.
        if (mPendingDestination != null) {
            resolvePendingDestination();
        }
        boolean isActionBarVisible = savedInstanceState.getBoolean(STATE_ACTIONBAR_VISIBLE, true);
        if (isActionBarVisible) {
            getSupportActionBar().show();
        }
    }

    private void resolvePendingDestination() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, so navigation returns
        // to it instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DESTINATION, mPendingDestination);
        startActivity(intent);
        // Clearing after the launch makes each selection start MainActivity only once, even if
        // idle, onStart and restore all happen afterwards.
        mPendingDestination = null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call this only after super.onCreate, which is where mContentView is
        // found.
        getLayoutInflater().inflate(layoutResID, mContentView, true);
    }

    protected abstract boolean isNeedToShowDrawerToggle();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isNeedToShowDrawerToggle()) {
            // Run after restore so the toggle icon matches whether the drawer is open.
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers a selection made before the drawer settled while the activity was stopped.
        if (mPendingDestination != null) {
            resolvePendingDestination();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isNeedToShowDrawerToggle()) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        if (isNeedToShowDrawerToggle()) {
            // The toggle gets first claim on menu items, and only an item it does not handle goes
            // to the superclass.
            value = mDrawerToggle.onOptionsItemSelected(item);
            if (!value) {
                value = super.onOptionsItemSelected(item);
            }
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    value = true;
                    break;
                default:
                    value = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return value;
    }

    @Override
    public void onDrawerNavigationItemSelected(DESTINATION destination) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // The launch is deferred; the drawer is closing now and onDrawerStateChanged resolves the
        // destination when it reaches STATE_IDLE.
        mPendingDestination = destination;
        setNavigationItemChecked(destination);
    }

    @Override
    public void onBottomNavigationItemSelected(DESTINATION destination) {
        mDrawerLayout.closeDrawer(Gravity.START);
        mPendingDestination = destination;
        setNavigationItemChecked(destination);
        // Unlike the drawer path, there is no drawer to wait for, so MainActivity is started
        // immediately.
        resolvePendingDestination();
    }

    protected void setNavigationItemChecked(DESTINATION destination) {
        setCurrentPlace(destination);
        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_side_navigation);
        // Both navigation fragments are optional in a layout and are marked checked only when
        // present.
        if (drawerFragment != null) {
            drawerFragment.setItemChecked(destination);
        }

        BottomNavigationFragment bottomFragment = (BottomNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_bottom_navigation);
        if (bottomFragment != null) {
            bottomFragment.setItemChecked(destination);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        switch (newState) {
            case DrawerLayout.STATE_DRAGGING:
                // Starting a drag brings back an action bar a subclass may have hidden.
                getSupportActionBar().show();
                break;
            case DrawerLayout.STATE_IDLE:
                if (mPendingDestination != null) {
                    resolvePendingDestination();
                }
                break;
        }

    }
}
