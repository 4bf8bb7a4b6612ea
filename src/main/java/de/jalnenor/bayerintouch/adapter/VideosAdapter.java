/*
 * Feeds a pager of video previews: each page shows a thumbnail for one RSSArticleVideo and opens
 * it on tap, YouTube items in the YouTube app and all others in VideoActivity with the title given
 * at construction. setItems must be called before the pager asks for the count, as no list exists
 * until then.
 */
package de.jalnenor.bayerintouch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.RSSArticleVideo;
import de.jalnenor.bayerintouch.ui.activity.VideoActivity;

import java.util.ArrayList;

public class VideosAdapter extends PagerAdapter {

    private AQuery mAquery;
    private ArrayList<RSSArticleVideo> mItems;
    private Context mContext;
    private String mTitle;

    public VideosAdapter(Context context, String title) {
        mContext = context;
        mTitle = title;
        mAquery = new AQuery(context);
    }

    public void setItems(ArrayList<RSSArticleVideo> items) {
        mItems = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final RSSArticleVideo item = mItems.get(position);
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.page_video, container, false);
        ImageView video = (ImageView) convertView.findViewById(R.id.video_preview);
        
        if (item.isYoutubeLink()) {
            // Thumbnails are cached in memory and on file, scaled to the container's measured
            // width, and replaced by missing_image_placeholder if loading fails; other items use a
            // 612 px image.
            mAquery.id(video).image(item.getYoutubeThumbnail(), true, true, container.getMeasuredWidth(), R.drawable.missing_image_placeholder);
        } else {
            mAquery.id(video).image(item.getImageWithWidthPx(612), true, true, container.getMeasuredWidth(), R.drawable.missing_image_placeholder);
        }
        
        container.addView(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isYoutubeLink()) {
            		// The item's id is parsed as the URI to view, and setPackage limits the intent
            		// to the YouTube app.
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getId()));
            		intent.setPackage("com.google.android.youtube");
                	mContext.startActivity(intent);
                } else {
                    VideoActivity.start(getContext(), item, mTitle);
                }
            }
        });
        return convertView;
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
        // Pages are matched with equals against the view returned by instantiateItem.
        return view.equals(object);
    }

    private Context getContext() {
        return mContext;
    }
}
