/*
 * Downloads images off the main thread and hands them back to views. Each call builds a request
 * object, pairs it with a fresh Handler subclass and queues a DownloadTask on a shared pool. The
 * task fetches and decodes the URL, stores the result in the request and posts a message, so the
 * handler applies it on the thread the handler was created on. The single-view path sets the
 * image, fades it in and hides a progress bar. The list path stores the image in its
 * DrawableProvider and then updates the matching row if it is on screen.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader2 {

	/**
	 * At most six downloads run at once and further tasks wait in the pool's queue; the pool is
	 * static and shared by every caller.
	 */
	private final static ExecutorService executor = Executors.newFixedThreadPool(6);

	public static void loadImage(final Context context, final ImageView imageView, final ProgressBar progressBar, final String url, final Drawable defaultImage, final boolean fadeIn) {
		// With no URL nothing is queued, so the image view and the progress bar keep their current
		// state.
		if(url == null)
			return;
		
		final ImageRequest dr = new ImageRequest();
		dr.imageView = imageView;
		dr.url = url;
		dr.progressBar = progressBar;
		dr.fadeIn = fadeIn;
		dr.context = context;
		dr.drawable = defaultImage;
		// A Handler made with no Looper argument binds to the calling thread's Looper, so both
		// load methods must be called from a thread that has one, usually the UI thread, and the
		// result is applied on that thread.
		final BaseImageHandler handler = new SetImageHandler();
		executor.execute(new DownloadTask(dr, handler));
	}

	
	public static void loadListImage(final Context context, final String url, final DrawableProvider store, final ListAdapter adapter, final ListView listView, final int listPosition, final boolean fadeIn, int imgKey) {
		final ListImageRequest dr = new ListImageRequest();
		dr.adapter = adapter;
		dr.store = store;
		dr.listView = listView;
		dr.position = listPosition;
		dr.url = url;
		dr.fadeIn = fadeIn;
		dr.context = context;
		dr.imageViewId = imgKey;

		final BaseImageHandler handler = new ListImageHandler();
		executor.execute(new DownloadTask(dr, handler));
	}
	
	private abstract static class BaseImageHandler extends Handler {
		ImageRequest request;
		
		/**
		 * The download thread calls this just before posting the message, so the request is in
		 * place when handleMessage runs.
		 */
		void setRequest(ImageRequest request) {
			this.request = request;
		}
	}

	private final static class SetImageHandler extends BaseImageHandler {

		@Override
        public final void handleMessage(final Message msg) {
			this.request.imageView.setImageDrawable( this.request.drawable );
			
			if(this.request.fadeIn) {
				Animation a = AnimationUtils.loadAnimation(this.request.context, R.anim.hy__imageview_fade_in);
				this.request.imageView.startAnimation(a);
			}
			this.request.imageView.setVisibility(View.VISIBLE);
			
			if(this.request.progressBar != null)
				this.request.progressBar.setVisibility(View.GONE);
		}
		
	}
	
	private final static class ListImageHandler extends BaseImageHandler {
		ListImageRequest listRequest;
		
		/**
		 * Keeps the request typed as a list request; the inherited request field stays unset for
		 * list handlers.
		 */
		@Override
		final void setRequest( ImageRequest request ) {
			this.listRequest = (ListImageRequest) request;
		}
		
		@Override
        public final void handleMessage(final Message msg) {
			this.listRequest.store.setDrawable( this.listRequest.drawable , this.listRequest.imageViewId);
			
			// Puts the new drawable into the visible list item, if any
			updateListImage(this.listRequest.context, this.listRequest.listView, this.listRequest.adapter, this.listRequest.store, this.listRequest.position, this.listRequest.fadeIn, this.listRequest.imageViewId);
		}
		
	}
	
	
	
	/**
	 * 
	 * Sets the downloaded image directly into the list item
	 * 
	 */
	private static void updateListImage(final Context context, final ListView listView, final ListAdapter adapter, final DrawableProvider store, final int indexPosition, final boolean fadeIn, int imageViewId) {
		// The fade only happens when the caller asks for it and the provider's ready flag was
		// still false; the flag is then set, so later updates of the same provider show the image
		// without animation.
		boolean f = false;
		if(fadeIn) {
			// Only fade in the first time the image is set
			f = ! store.ready && fadeIn;
			store.ready = true;
		}

		int listPosition = -1;

		// Store adapters insert section headers, so their own mapping turns the store's index into
		// a list position that counts those headers.
		if( StoreAdapter.class.isInstance( adapter) ) {
			final Store s = (Store) store;
			listPosition = ((StoreAdapter) adapter).getStorePosition(s);
		} else {
			// Last position holding this item, -1 if none
			for(int i = 0; i < adapter.getCount(); i++) {
				if(adapter.getItem(i) == store)
					listPosition = i;
			}
		}
		
		// getChildAt counts from the first visible row, so a row scrolled off screen, or a
		// provider that was not found and left the position at -1, yields no view and the update
		// is skipped; the drawable still stays in the provider.
		final View view = listView.getChildAt(listPosition-listView.getFirstVisiblePosition());
		
		if(view!=null && store.getDrawable(imageViewId) != null) {
			// The value passed to loadListImage as the list position arrives here and is used as
			// the id of the image view inside the row.
			ImageView iv = (ImageView) view.findViewById(indexPosition); 
			if(iv != null) {
    			iv.setImageDrawable( store.getDrawable(imageViewId) );
    			if(f) {
    				iv.startAnimation(AnimationUtils.loadAnimation(context, R.anim.hy__imageview_fade_in));
    			}
			}
		}
		
	}

	private static final class DownloadTask implements Runnable {
		BaseImageHandler handler;
		ImageRequest dr;
		
		public DownloadTask(final ImageRequest dr, final BaseImageHandler handler) {
			this.handler = handler;
			this.dr = dr;
		}
		
		@Override
		public final void run() {
			final String url = dr.url;
			// Any failure is only printed; drawable keeps its default, which may be null, and the
			// handler still runs, so the progress bar is hidden and that default is set.
			try {
				final URL imageUrl = new URL(url);
				final URLConnection conn = imageUrl.openConnection();
				conn.setUseCaches(true);
				InputStream is = conn.getInputStream();
				try {
					// createFromStream returns null for data it cannot decode; the default
					// drawable is then kept.
					final Drawable d = Drawable.createFromStream(is, "src");
					if(d != null)
						dr.drawable = d;
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			handler.setRequest(dr);
			// The message carries no data; the handler reads everything from the request it was
			// given.
			handler.sendEmptyMessage(1);
		}
	}

	private static class ImageRequest {
		String url;
		Context context;
		ImageView imageView;
		ProgressBar progressBar;
		boolean fadeIn = true;
		Drawable drawable;
	}

	private final static class ListImageRequest extends ImageRequest {
		ListAdapter adapter;
		DrawableProvider store;
		ListView listView;
		int position;
		int imageViewId;
	}

	
	

}
