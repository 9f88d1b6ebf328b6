package de.rennemex.mlfbase.utility.google_analytics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.rennemex.mlfbase.utility.PEImageLoader;

/**
 * Shows an image URL in an ImageView through PEImageLoader.
 */
public class LoadImageUtil {

    /**
     * An empty URL or a failed load hides the image view.
     */
    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null, null);
    }

    /**
     * The fallback shows until the image has loaded, and stays for an empty URL or a failed load.
     */
    public void loadImage(String url, final ImageView imageView, final Drawable fallback) {
        imageView.setImageDrawable(fallback);
        if (!TextUtils.isEmpty(url)) {
            PEImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setImageDrawable(fallback);
                }
            });
        }
    }

    /**
     * Like loadImage(url, imageView); once the image has loaded, a non-empty caption is shown in
     * the title view, and a failed load hides the title view too.
     */
    public void loadImage(String url, final ImageView imageView, final TextView title, final String caption) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        PEImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setVisibility(View.GONE);
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (title != null && !TextUtils.isEmpty(caption)) {
                    title.setText(caption);
                    title.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
