/*
 * Loads a map of image URLs into the cache and reports each result, then the whole set, to one
 * listener. Each entry goes to PEImageLoader.displayImage with the entry's hash and expiration
 * date, using a NonViewAware target. The callbacks share a result map and a counter. Each of the
 * three end callbacks (failed, complete, cancelled) raises the counter under the map's lock. The
 * call that brings the count to the number of URLs sends onSetDownloaded.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a set of images into the image cache through PEImageLoader, recording each URL with its
 * new hash and expiration date.
 */
public class PEListImageLoader {

    /**
     * The one shared loader, created on the first call to getInstance.
     */
    private static PEListImageLoader instance;

    public static synchronized PEListImageLoader getInstance() {
        if (instance == null) {
            instance = new PEListImageLoader();
        }
        return instance;
    }

    /**
     * Loads every URL of the map (URL -> hash and expiration date). Each image reports
     * onItemDownloaded (its position in the map's order) and onComplete, each failure onFailed;
     * onSetDownloaded follows once every image has finished, failed ones included, with the
     * bitmaps that loaded.
     */
    public void loadImageList(HashMap<String, Pair<String, Long>> images, final OnImageSetDownloading listener) {
        // Holds the bitmaps that loaded, keyed by URL. The same map is later handed to
        // onSetDownloaded and is also the lock that guards the counter.
        final HashMap<String, Bitmap> resultSet = new HashMap<>();
        // A fixed copy of the keys, so each URL keeps a stable position. For an unchanged HashMap,
        // entrySet iterates in this same order.
        final List<String> urls = new ArrayList<>(images.keySet());
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals but must still change the count.
        final int[] finished = {0};
        // With no URLs no callback would ever fire, so the empty set is reported at once instead
        // of never.
        if (urls.isEmpty()) {
            listener.onSetDownloaded(resultSet);
            return;
        }
        // Every image is requested as a square whose side is the display width, e.g. 1080 x 1080
        // on a 1080-pixel-wide screen.
        int size = App.getInstance().DisplayWidth;
        for (Map.Entry<String, Pair<String, Long>> entry : images.entrySet()) {
            final String url = entry.getKey();
            // Gives the loader a target size and crop scaling without a view, so the bitmap is
            // decoded at that size and only handed to the callbacks.
            NonViewAware target = new NonViewAware(url, new ImageSize(size, size), ViewScaleType.CROP);
            PEImageLoader.getInstance().displayImage(url, entry.getValue().first, entry.getValue().second, target, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    listener.onFailed();
                    itemFinished();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Loads can end on different threads, so writes to the shared map are
                    // serialised.
                    synchronized (resultSet) {
                        resultSet.put(url, loadedImage);
                    }
                    // indexOf searches the list each time, so a set of n images costs about n
                    // squared comparisons in total.
                    listener.onItemDownloaded(urls.indexOf(url), loadedImage);
                    listener.onComplete(url, loadedImage);
                    itemFinished();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load still counts toward the set, but it reports neither
                    // onFailed nor onComplete.
                    itemFinished();
                }

                // The set is only reported after every URL has ended in one of the three end
                // callbacks. For example, with 3 URLs, the third end to arrive moves the count
                // from 2 to 3 and is the only one that calls onSetDownloaded.
                private void itemFinished() {
                    boolean all;
                    synchronized (resultSet) {
                        all = ++finished[0] == urls.size();
                    }
                    if (all) {
                        listener.onSetDownloaded(resultSet);
                    }
                }
            });
        }
    }

    /**
     * The callbacks of one loadImageList call. For one image they can come from whichever thread
     * the loader ends on.
     */
    public interface OnImageSetDownloading {
        void onSetDownloaded(HashMap<String, Bitmap> resultSet);

        void onItemDownloaded(int position, Bitmap bitmap);

        void onFailed();

        void onComplete(String url, Bitmap loadedImage);
    }
}
