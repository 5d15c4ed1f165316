package com.zaltazo.yourflix.Images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails by video URL: in memory, shared by every loader, and as PNG files in the app's cache
 * folder, so that they outlive the process.
 */
public class MemoryCache {

    private static final LruCache<String, Bitmap> memory = new LruCache<>(100);
    private final File folder;

    public MemoryCache(Context context) {
        folder = new File(context.getCacheDir(), "thumbs");
        folder.mkdirs();
    }

    private File file(String url) {
        return new File(folder, Integer.toHexString(url.hashCode()) + ".png");
    }

    /**
     * Null when the thumbnail is neither in memory nor on disk.
     */
    public Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null && file(url).exists()) {
            bitmap = BitmapFactory.decodeFile(file(url).getPath());
            if (bitmap != null) memory.put(url, bitmap);
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
        try (FileOutputStream out = new FileOutputStream(file(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("MemoryCache", url + ": " + e.toString());
        }
    }

    public void deleteAllMediaCache() {
        memory.evictAll();
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
