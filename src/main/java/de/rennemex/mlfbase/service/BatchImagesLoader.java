package de.rennemex.mlfbase.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ImagesBatchLoadCompleteEvent;
import de.rennemex.mlfbase.utility.FeatureImageUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEImageLoader;

import java.util.List;

/**
 * Loads all images of a feature into the image cache, then posts ImagesBatchLoadCompleteEvent,
 * whether the images loaded, failed or there were none.
 */
public class BatchImagesLoader {

    private int pending;

    public void startBatchImagesLoading(String featureName, final ImagesBatchLoadCompleteEvent.ImageLoadTypeEvent type) {
        List<String> urls = null;
        if (type == ImagesBatchLoadCompleteEvent.ImageLoadTypeEvent.TreasureHunt) {
            urls = new FeatureImageUtil().getTreasureImageUrls(featureName);
        }
        if (urls == null || urls.isEmpty()) {
            postComplete(type);
            return;
        }
        Logger.LogDebug("BatchImagesLoader: loading " + urls.size() + " images of " + featureName);
        pending = urls.size();
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.LogWarning("BatchImagesLoader: failed " + imageUri);
                done();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                done();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                done();
            }

            private void done() {
                synchronized (BatchImagesLoader.this) {
                    if (--pending == 0) {
                        postComplete(type);
                    }
                }
            }
        };
        for (String url : urls) {
            PEImageLoader.getInstance().loadImage(url, listener);
        }
    }

    /**
     * Posted on the main thread after the current message, so a screen that starts loading while
     * it is being created is on the bus when the event arrives.
     */
    private static void postComplete(final ImagesBatchLoadCompleteEvent.ImageLoadTypeEvent type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ImagesBatchLoadCompleteEvent(type));
            }
        });
    }
}
