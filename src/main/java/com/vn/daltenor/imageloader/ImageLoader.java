/*
 * bind runs on the UI thread and submits a fetch to a shared pool. fetch reads the file cache or
 * opens the URL, decode shrinks the picture, and deliver posts the result back to the main looper.
 * There it is applied only if the view is still bound to that URL. boundUrls and tasks are touched
 * only on the UI thread, while memory is also filled from the worker threads. Call setFilesCached
 * and setSaveToDisk before binding so that every fetch sees the same cache setup.
 */
package com.vn.daltenor.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.vn.daltenor.iinterface.ICache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

/**
 * Fetches pictures by URL (http, content, file) off the UI thread, decodes them at about the size
 * asked, keeps them in memory and in the file cache under String.valueOf(url.hashCode()), and sets
 * them on their views. bind and the other calls belong to the UI thread.
 */
public class ImageLoader {
    public static final String SERVICE = "com.vn.daltenor.imageloader";

    public interface Callback {
        void onImageLoaded(ImageView view, String url);

        void onImageError(ImageView view, String url, Throwable error);
    }

    /**
     * Shared by every loader instance: at most three fetches run at once, and the rest wait in the
     * pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Bound to the main looper, so deliver touches views and calls callbacks on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * sizeOf is not overridden, so the limit counts entries: 32 bitmaps, whatever their size.
     * LruCache synchronises its own calls, so worker threads may put into it.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);
    /**
     * The URL each view currently expects. The weak keys let a discarded view drop out without an
     * explicit cancel.
     */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();
    private final Map<ImageView, Future<?>> tasks = new WeakHashMap<ImageView, Future<?>>();
    private ContentResolver resolver;
    private ICache<File> filesCached;
    /**
     * When false, pictures are decoded from bytes held in memory and nothing is written to the
     * file cache.
     */
    private boolean saveToDisk = true;
    private Drawable defaultImage;

    /**
     * The loader the application offers as its SERVICE; throws IllegalStateException when it
     * offers none.
     */
    public static ImageLoader get(Context context) {
        // The application's getSystemService must return the loader for SERVICE. The instanceof
        // test also turns a null result into the exception.
        Object loader = context.getApplicationContext().getSystemService(SERVICE);
        if (!(loader instanceof ImageLoader)) {
            throw new IllegalStateException("No " + SERVICE + " service");
        }
        return (ImageLoader) loader;
    }

    public ImageLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void setFilesCached(ICache<File> filesCached) {
        this.filesCached = filesCached;
    }

    public void setSaveToDisk(boolean saveToDisk) {
        this.saveToDisk = saveToDisk;
    }

    /**
     * Shown after a failed load when the view is still empty.
     */
    public void setDefaultImage(Drawable defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * Loads url into view at about width x height, replacing any load still running for the view.
     * Until it arrives the view shows the default image, when defaultImageId names one.
     */
    public void bind(final ImageView view, final String url, final Callback callback, final int width, final int height,
            int defaultImageId) {
        // Cancelling first ensures that an older load for this view can never overwrite the new
        // one.
        cancel(view);
        if (url == null) {
            // A null URL reports the error synchronously, before bind returns, and starts no task.
            callback.onImageError(view, null, new IllegalArgumentException("No image URL"));
            return;
        }
        final String key = String.valueOf(url.hashCode());
        // A memory hit is applied synchronously: no task runs and no default image is shown.
        Bitmap cached = memory.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            callback.onImageLoaded(view, url);
            return;
        }
        if (defaultImageId != 0) {
            try {
                // getDrawable throws for an id that is not a drawable, which is what the catch
                // absorbs.
                view.setImageDrawable(view.getResources().getDrawable(defaultImageId));
            } catch (Exception e) {
                // not a drawable: the view keeps what it shows
            }
        }
        // Recorded before the task is submitted, so the check in deliver always finds the binding.
        boundUrls.put(view, url);
        tasks.put(view, EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    // Any Throwable is caught, including OutOfMemoryError from decoding, and is
                    // handed to onImageError instead of killing the worker.
                    bitmap = fetch(key, url, width, height);
                    memory.put(key, bitmap);
                } catch (Throwable t) {
                    error = t;
                }
                // Runs even after a cancel. The result is then dropped in deliver, because cancel
                // already removed the view from boundUrls.
                deliver(view, url, bitmap, error, callback);
            }
        }));
    }

    private void deliver(final ImageView view, final String url, final Bitmap bitmap, final Throwable error,
            final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The result is dropped when the view was cancelled or rebound to another URL
                // while this fetch ran.
                if (!url.equals(boundUrls.get(view))) {
                    return;
                }
                boundUrls.remove(view);
                tasks.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    callback.onImageLoaded(view, url);
                } else {
                    callback.onImageError(view, url, error);
                    // The fallback is used only when the view shows nothing, so a placeholder set
                    // in bind stays in place.
                    if (view.getDrawable() == null && defaultImage != null) {
                        view.setImageDrawable(defaultImage);
                    }
                }
            }
        });
    }

    private Bitmap fetch(String key, String url, int width, int height) throws IOException {
        // A file cache hit skips the network entirely and is decoded straight from disk.
        File file = filesCached == null ? null : filesCached.get(key);
        if (file == null) {
            InputStream in = open(url);
            try {
                // Without a file to decode from, the whole stream is read into a byte array,
                // because decode reads its source twice (bounds first, then pixels) and a stream
                // cannot be rewound.
                if (!saveToDisk || filesCached == null) {
                    byte[] data = IOUtils.toByteArray(in);
                    return decode(null, data, width, height);
                }
                // put consumes the stream. The finally block closes it whether or not put
                // succeeds.
                filesCached.put(key, in);
            } finally {
                in.close();
            }
            // The picture is decoded from the cached file. A null here means put stored nothing
            // for the key.
            file = filesCached.get(key);
            if (file == null) {
                throw new IOException("Could not cache " + url);
            }
        }
        return decode(file, null, width, height);
    }

    private InputStream open(String url) throws IOException {
        // http and https go through HttpURLConnection with 15-second connect and read timeouts.
        // Every other scheme, such as content or file, goes through the ContentResolver.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 fails the fetch with an IOException that names the status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            return connection.getInputStream();
        }
        // A null stream from the resolver is turned into an IOException, so fetch always gets
        // either a stream or an exception.
        InputStream in = resolver.openInputStream(Uri.parse(url));
        if (in == null) {
            throw new IOException("Cannot open " + url);
        }
        return in;
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps both sides at least as large as
     * asked.
     */
    private static Bitmap decode(File file, byte[] data, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        decode(file, data, options);
        options.inSampleSize = 1;
        // Halving continues while both halved sides still reach the asked size. For a 1000x800
        // picture asked at 200x200: 500x400 passes, 250x200 passes, 125x100 fails, so inSampleSize
        // is 4. A width or height of 0 keeps the full size.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(file, data, options);
        // BitmapFactory returns null for data it cannot decode, and that null is raised as an
        // IOException.
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        return bitmap;
    }

    private static Bitmap decode(File file, byte[] data, BitmapFactory.Options options) {
        return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath(), options)
                : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private void cancel(ImageView view) {
        // cancel(true) interrupts the worker if it is running. Its result would be dropped anyway,
        // because the binding is removed below.
        Future<?> task = tasks.remove(view);
        if (task != null) {
            task.cancel(true);
        }
        boundUrls.remove(view);
    }

    /**
     * Stops every running load but those of the given URLs.
     */
    public void cancelAllTaskSubtract(List<String> ignoreUrls) {
        // A copy is iterated because cancel removes entries from boundUrls, which would break
        // iteration over the live key set.
        for (ImageView view : new ArrayList<ImageView>(boundUrls.keySet())) {
            // A null list cancels every load.
            if (ignoreUrls == null || !ignoreUrls.contains(boundUrls.get(view))) {
                cancel(view);
            }
        }
    }

    /**
     * Forgets the picture kept under key, in memory and on disk.
     */
    public void clear(String key) {
        // Both copies are removed, so the next bind of the URL fetches it again.
        memory.remove(key);
        if (filesCached != null) {
            File file = filesCached.get(key);
            if (file != null) {
                file.delete();
            }
        }
    }

    public void resetCache() {
        // Only the memory cache is emptied. Files stay on disk, so later binds reload from there
        // without the network.
        memory.evictAll();
    }
}
