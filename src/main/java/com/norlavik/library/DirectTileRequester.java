/*
 * Loads map tile images from a cache directory on one background thread and hands the decoded
 * bitmaps to a callback. requestTile turns a TileKey into a file path and queues a job only when
 * that file exists. The loader thread, started in the constructor, takes jobs from the shared
 * queue in order, decodes each one and calls tileFinished on that same thread. close stops the
 * thread and waits up to five seconds.
 */
package com.norlavik.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norlavik.library.model.TileKey;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides tiles to requesters (e.g. views) from the local filesystem
 *
 */
public class DirectTileRequester implements TileRequester, Closeable {

    private static final String TAG = DirectTileRequester.class.getSimpleName();
    private final File cacheDir;
    private final TileRequestCallback callback;
    private final BitmapLoaderThread loaderThread;
    /**
     * Unbounded queue filled by caller threads and drained by the loader thread; add never blocks.
     */
    private BlockingQueue<TileJob> queue = new LinkedBlockingQueue<>();
    private static final BitmapFactory.Options bitmapOptions;

    static {
        bitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, so a 256x256 tile takes 128 KiB instead
        // of 256 KiB.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

	/**
	 * Creates a new tile requester that loads tiles on a background thread
     * @param cacheDir map cache directory containing the tiles
     * @param callback receiving callback for the tile
	 */
	public DirectTileRequester(File cacheDir, TileRequestCallback callback) {
        this.cacheDir = cacheDir;
        this.callback = callback;
        loaderThread = new BitmapLoaderThread();
        loaderThread.start();
    }

    @Override
    public void requestTile(TileKey tileKey) {
        // Example: floor 2, size 256, row 3, col 5 gives 2/default-map/256/3_5.png under cacheDir.
        File file = new File(cacheDir, tileKey.getFloorLevel() + "/default-map/" + tileKey.getTileSize() + "/" + tileKey.getRow() + "_" + tileKey.getCol() + ".png");
        if (file.exists()) {
            queue.add(new TileJob(tileKey,file.getAbsolutePath()));
        } else {
            // A missing file produces no callback, so the requester gets no notice for that key.
            Log.w(TAG,"Could not load tile " + tileKey);
        }
    }

    @Override
    public void cancelTile(TileKey tileKey) {

    }

    @Override
    public void close() {
        // The flag is cleared before the interrupt so the loop exits once take() throws, instead
        // of waiting again.
        loaderThread.running = false;
        loaderThread.interrupt();
        try {
            // The wait is bounded so close returns even if a decode or callback is still blocking.
            loaderThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static class TileJob {
        TileKey key;
        String path;

        TileJob(TileKey key, String path) {
            this.key = key;
            this.path = path;
        }
    }

    private class BitmapLoaderThread extends Thread {
        public volatile boolean running = true;

        BitmapLoaderThread() {
            super("BitmapLoader");
        }

        @Override
        public void run() {
            while (running) {
                try {
                    TileJob job = queue.take();
                    // decodeFile returns null when the file cannot be decoded, and that null is
                    // passed on to the callback.
                    Bitmap bitmap = BitmapFactory.decodeFile(job.path, bitmapOptions);
                    // Runs on the loader thread, so receivers must switch threads themselves to
                    // touch views.
                    callback.tileFinished(job.key, bitmap);
                } catch (InterruptedException e) {
                    // The loop re-checks running, so an interrupt without close only abandons the
                    // current wait.
                    Log.d(TAG, "Interrupted BitmapLoader");
                }
            }
        }
    }

}
