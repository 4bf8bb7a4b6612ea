/*
 * Full-screen pager of the images passed in the launch intent, titled "photo" or "gallery" by
 * image count, where tapping a photo toggles the action bar. Tracking parameters are made once on
 * first creation and carried through saved state. As a result the open event sent in every
 * onCreate and the close event sent in every onDestroy share the same parameters across
 * recreations.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.atinternet.tag.ATParams;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.adapter.GalleryAdapter;
import de.jalnenor.bayerintouch.data.RSSArticleImage;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {

    private static final String EXTRA_START_ITEM_POSITION = "EXTRA_START_ITEM_POSITION";
    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private static final String STATE_TRACKING_PARAMS = "STATE_TRACKING_PARAMS";

    private ViewPager mPager;
    private ArrayList<RSSArticleImage> mImages;
    private String mTitle;

    /**
     * Created by Tracker.getBaseParams only on first creation; later instances take it from the
     * saved state so the events stay tied together.
     */
    private ATParams mTrackingParams;

    public static void start(Context context, ArrayList<RSSArticleImage> images, int startPosition, String title) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_START_ITEM_POSITION, startPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);

        if (savedInstanceState == null) {
            mTrackingParams = Tracker.getBaseParams();
        } else {
            mTrackingParams = (ATParams) savedInstanceState.getSerializable(STATE_TRACKING_PARAMS);
        }

        // Two or more images get the gallery title; one image, or an empty list, gets the photo
        // title.
        if (mImages.size() > 1) {
            setTitle(R.string.gallery_gallery);
        } else {
            setTitle(R.string.gallery_photo);
        }

        findViews();
        initViews();
        // Sent on each onCreate, so a rotation yields a close event followed by a new open event
        // with the same parameters and image count.
        Tracker.trackGalleryOpen(mTrackingParams, mImages.size(), mTitle);
    }

    private void findViews() {
        mPager = (ViewPager) findViewById(R.id.gallery_pager);
    }

    private void initViews() {
        GalleryAdapter adapter = new GalleryAdapter(mImages);
        adapter.setOnPhotoTapListener(this);
        mPager.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only on first creation; a recreated pager keeps the page it restores itself, so the
            // user's current image is not reset to the start position.
            mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_START_ITEM_POSITION, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TRACKING_PARAMS, mTrackingParams);
    }

    @Override
    protected void onDestroy() {
        // Tracked before super.onDestroy, while the image list and title are still held.
        Tracker.trackGalleryClose(mTrackingParams, mImages.size(), mTitle);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Each tap on a photo flips the action bar, so the image can be viewed with or without it.
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }
}
