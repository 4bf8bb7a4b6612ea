/*
 * Pager adapter for the images inside an article. Each page is a plain ImageView built in code
 * that shows a 612 px wide version of the image, or a placeholder when the image has no file.
 * Tapping a page opens GalleryActivity with all images, starting at the tapped one and showing the
 * title given to the constructor. setItems must be called before the pager uses the adapter,
 * because the list starts as null.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.RSSArticleImage;
import de.jalnenor.bayerintouch.ui.activity.GalleryActivity;

import java.util.ArrayList;

public class ImagesAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<RSSArticleImage> mItems;
    private String mTitle;
    private AQuery mAquery;

    public ImagesAdapter(Context context, String title) {
        mContext = context;
        mTitle = title;
        mAquery = new AQuery(context);
    }

    public void setItems(ArrayList<RSSArticleImage> items) {
        mItems = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = new ImageView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The view is added to the container before loading starts, so measuring the container
        // below does not depend on the load.
        container.addView(view);

        if (TextUtils.isEmpty(mItems.get(position).getFile())) {
            view.setImageResource(R.drawable.missing_image_placeholder);
        } else {
            // The target width is the container's measured width. That width is 0 if the container
            // has not been measured yet, and then no downsampling takes place.
            mAquery.id(view).image(mItems.get(position).getImageWithWidthPx(612), true, true, container.getMeasuredWidth(), R.drawable.missing_image_placeholder);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list goes to the gallery, so swiping there can move past the image
                // that was tapped.
                GalleryActivity.start(getContext(), mItems, position, mTitle);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so equals falls back to a reference check unless
        // ImageView overrides it.
        return view.equals(object);
    }

    private Context getContext() {
        return mContext;
    }
}
