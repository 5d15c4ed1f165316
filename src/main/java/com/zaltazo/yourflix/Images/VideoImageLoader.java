package com.zaltazo.yourflix.Images;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltazo.yourflix.Views.SquareImageView;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a frame of each video as its thumbnail. Frames are taken on worker threads, cached, and
 * set on the UI thread while the view's tag still holds the row's position.
 */
public class VideoImageLoader {

    public interface VideoImageLoaderListener {
        void onLoadingThumbs();

        void onLoadingThumbsEnd();
    }

    private static final int THREADS = 2;
    private static final int THUMB_WIDTH = 256;

    private final MemoryCache memoryCache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private VideoImageLoaderListener listener;
    /**
     * Requests queued or running; guarded by this.
     */
    private int pending = 0;

    public VideoImageLoader(Context context) {
        memoryCache = new MemoryCache(context);
    }

    public void setVideoImageLoaderListener(VideoImageLoaderListener listener) {
        this.listener = listener;
    }

    public synchronized void startThreads() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREADS);
        }
    }

    /**
     * Drops what is queued and stops the workers until the next startThreads.
     */
    public synchronized void stopAllThreads() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (pending > 0) {
            pending = 0;
            if (listener != null) listener.onLoadingThumbsEnd();
        }
    }

    public void displayImage(final String url, final int position, final SquareImageView view) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        synchronized (this) {
            if (executor == null) return;
            final ExecutorService owner = executor;
            // Never rejected: stopAllThreads shuts a pool down and drops it under this lock.
            owner.execute(new Runnable() {
                @Override
                public void run() {
                    load(url, position, view);
                    done(owner);
                }
            });
            if (pending++ == 0 && listener != null) listener.onLoadingThumbs();
        }
    }

    private synchronized void done(ExecutorService owner) {
        // Requests of stopped workers were already counted off by stopAllThreads.
        if (owner == executor && --pending == 0 && listener != null) listener.onLoadingThumbsEnd();
    }

    private void load(final String url, final int position, final SquareImageView view) {
        Bitmap thumb = memoryCache.get(url);
        if (thumb == null) {
            thumb = frame(url);
            if (thumb == null) return;
            memoryCache.put(url, thumb);
        }
        final Bitmap bitmap = thumb;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A recycled row now shows another video.
                if (Integer.valueOf(position).equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * A frame scaled to THUMB_WIDTH, or null when none can be taken.
     */
    private static Bitmap frame(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return null;
            int height = Math.max(1, frame.getHeight() * THUMB_WIDTH / frame.getWidth());
            return Bitmap.createScaledBitmap(frame, THUMB_WIDTH, height, true);
        } catch (RuntimeException e) {
            Log.e("VideoImageLoader", url + ": " + e.toString());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("VideoImageLoader", e.toString());
            }
        }
    }
}
