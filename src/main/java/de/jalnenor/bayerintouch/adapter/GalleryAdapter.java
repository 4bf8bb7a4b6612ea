/*
 * Pager adapter for a full-screen gallery. Each page inflates a layout with a zoomable photo, a
 * progress view and an optional caption. The page's own view is the key that the pager tracks, and
 * it is removed again when the page is destroyed. The tap listener must be set before pages are
 * created, because each page takes it only at creation time.
 */
package de.jalnenor.bayerintouch.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.RSSArticleImage;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryAdapter extends PagerAdapter {

    private static final int RESOURCE_ID = R.layout.page_gallery_image;

    private List<RSSArticleImage> mImages;
    private PhotoViewAttacher.OnPhotoTapListener mClickListener;

    public GalleryAdapter(List<RSSArticleImage> images) {
        mImages = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RSSArticleImage image = mImages.get(position);

        View view = LayoutInflater.from(container.getContext()).inflate(RESOURCE_ID, container, false);
        View progressView = view.findViewById(R.id.gallery_image_progress);
        ImageView photoView = (ImageView) view.findViewById(R.id.gallery_image_photoview);
        TextView textView = (TextView) view.findViewById(R.id.gallery_image_text);

        // The zoom file is preferred, and the plain file is used when there is no zoom version.
        if (TextUtils.isEmpty(image.getFileZoom())) {
            // The progress view is shown while the image loads. A target width of 0 leaves the
            // image at full size, and AQuery.GONE as fallback hides the photo view if loading
            // fails.
            new AQuery(photoView).id(photoView).progress(progressView).image(image.getFile(), true, true, 0, AQuery.GONE);
        } else {
            new AQuery(photoView).id(photoView).progress(progressView).image(image.getFileZoom(), true, true, 0, AQuery.GONE);
        }

        if (TextUtils.isEmpty(image.getCaption())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(image.getCaption());
            textView.setVisibility(View.VISIBLE);
        }

        // The attacher adds pinch zoom to the photo view. It gets whatever listener is set at this
        // moment, so a later setOnPhotoTapListener only reaches pages created after that call.
        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.setOnPhotoTapListener(mClickListener);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so matching by reference is enough.
        return view == object;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener mainListener) {
        mClickListener = mainListener;
    }
}
