/*
 * Wraps the Universal Image Loader singleton so that each load goes through a listener which
 * records successfully loaded http or https URLs in the ImageModel table and then forwards every
 * callback to the caller's optional listener. A hash and expiration date are stored only through
 * the ImageAware overload; the other overloads store "NotSet" and 0.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.commons.collections4.CollectionUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;

import java.util.List;

/**
 * Image loader helper class
 */
public class PEImageLoader {
    private static PEImageLoader instance;

    public static PEImageLoader getInstance() {
        // Lazily creates the single instance; the lock is taken only while the field is still
        // null.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new PEImageLoader();
                }
            }
        }
        return instance;
    }

    protected PEImageLoader() {
        super();
    }


    public void displayImage(String uri, String hash, long expirationDate, ImageAware imageView, final ImageLoadingListener listener) {

        // Passes null display options and a null progress listener, so the library's defaults
        // apply.
        ImageLoader.getInstance().displayImage(uri, imageView, null, getImageLoadingListener(hash, expirationDate, listener), null);
    }

    public void displayImage(String uri, ImageView imageView, final ImageLoadingListener listener) {

        ImageLoader.getInstance().displayImage(uri, imageView, getImageLoadingListener(listener));
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null);
    }
    public void loadImage(String uri, final ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, getImageLoadingListener(listener));
    }

    @NonNull
    private ImageLoadingListener getImageLoadingListener(ImageLoadingListener listener) {

        // Without a hash, the stored row gets "NotSet" and an expiration of 0.
        return getImageLoadingListener(null, 0, listener);
    }

    @NonNull
    private ImageLoadingListener getImageLoadingListener(final String hash, final long expirationDate, final ImageLoadingListener listener) {
        return new ImageLoadingListener() {

            public void onLoadingStarted(String url, View view) {
                if (listener != null) {
                    listener.onLoadingStarted(url, view);
                }
            }

            public void onLoadingFailed(String url, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadingFailed(url, view, failReason);
                }
            }

            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {

                // The case-insensitive prefix check covers both http and https; URIs of other
                // schemes are never recorded.
                if (url.toLowerCase().startsWith("http")) {

                    QueryBuilder<ImageModel> qb = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().where(ImageModelDao.Properties.URL.eq(url));
                    List<ImageModel> items = qb.list();
                    // Inserts only when no row exists for the URL, so repeated loads add no
                    // duplicates and never update an existing row's hash, date or modified time.
                    if (CollectionUtils.isEmpty(items)) {
                        ImageModel model = new ImageModel();
                        model.setURL(url);
                        model.setModified(System.currentTimeMillis());
                        // A null or empty hash also drops the given expiration date in favour of
                        // 0.
                        if (!TextUtils.isEmpty(hash)) {
                            model.setHash(hash);
                            model.setExpirationDate(expirationDate);
                        } else {
                            model.setHash("NotSet");
                            model.setExpirationDate(0L);
                        }

                        App.getInstance().getDaoSession().insert(model);
                    }
                }

                // The caller is notified after the database insert, on the same callback thread.
                if (listener != null) {
                    listener.onLoadingComplete(url, view, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            }
        };
    }
}
