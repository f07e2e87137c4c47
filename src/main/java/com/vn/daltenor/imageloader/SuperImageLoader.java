/*
 * Loads images into views through an ImageLoader and reports start and end of each load to an
 * optional IProgressWatcher. The constructor takes the shared loader from ImageLoader.get, or
 * builds one from the content resolver if that throws, and gives it a FileCache in external or
 * internal cache storage. load(ImageView, ...) wraps the view as an IImageView. load(IImageView,
 * ...) then works out a target size in pixels, and beginLoad binds the view to the loader with a
 * callback that ends the watcher. Cancel and the cache calls pass straight to the loader, and
 * resetCache also empties the storage folder.
 */
package com.vn.daltenor.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.vn.daltenor.iinterface.ICache;
import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.iinterface.IImageView;
import com.vn.daltenor.iinterface.IProgressWatcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SuperImageLoader implements IImageLoader {
    /**
     * The loader every public method delegates to; it may be shared with other users of
     * ImageLoader.get, so settings made here reach them too.
     */
    ImageLoader loader;

    /**
     * Kept here as well as in the loader so resetCache can reach the storage folder.
     */
    ICache<File> filesCached;

    public SuperImageLoader(Context context) {
        super();

        try {
            // If get throws IllegalStateException, a new loader is built from the content resolver
            // instead.
            loader = ImageLoader.get(context);
        } catch (IllegalStateException ex) {
            loader = new ImageLoader(context.getContentResolver());
        }
        // getStorageFile is final, so no subclass override can run while the object is still being
        // built.
        filesCached = new FileCache(getStorageFile(context));
        loader.setFilesCached(filesCached);

    }

    public void setSaveToDisk(boolean isSave) {
        loader.setSaveToDisk(isSave);
    }

    protected final File getStorageFile(Context context) {
        // The external cache dir is preferred; the platform method returns null when external
        // storage is not usable, and then the app's internal cache dir is used.
        File file = getExternalCacheDir(context);
        if (file == null) {
            file = getInternalCacheDir(context);
        }

        return file;
    }

    /**
     * True only if the external cache folder already exists, is a directory and is writable; this
     * never creates it.
     */
    public static boolean isAvailable(Context context) {
        File file = getExternalCacheDir(context);
        return file != null && file.exists() && file.isDirectory()
                && file.canWrite();
    }

    public static File getInternalCacheDir(Context context) {
        return context.getApplicationContext().getCacheDir();
    }

    public static File getExternalCacheDir(Context context) {
        // On API 7 (ECLAIR_MR1) and below Context has no getExternalCacheDir, so the folder path
        // is built by hand under the external storage root.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 ? new File(
                Environment.getExternalStorageDirectory(),
                "/Android/data/" + context.getPackageName() + "/.cache/")
                : context.getApplicationContext().getExternalCacheDir();
    }

    @Override
    public void load(final ImageView image, final String url,
            final int defaultResourceId, final IProgressWatcher watcher) {
        // Both dimension resource ids are 0, so if the view and its parent have no size yet, the
        // lookup in the next load method throws and the size falls back to 100 by 100.
        IImageView imageView = new IImageView() {

            @Override
            public int widthDimenResourceId() {
                return 0;
            }

            @Override
            public int realWidth() {
                return image.getWidth();
            }

            @Override
            public int realHeight() {
                return image.getHeight();
            }

            @Override
            public ImageView provide() {
                return image;
            }

            @Override
            public String imageSource() {
                return url;
            }

            @Override
            public int heightDimenResourceId() {
                return 0;
            }

            @Override
            public Drawable defaultImage() {

                Drawable result = null;
                try {
                    result = image.getContext().getResources()
                            .getDrawable(defaultResourceId);
                } catch (Exception ex) {

                }
                return result;
            }
        };
        load(imageView, defaultResourceId, watcher);

    }

    @Override
    public void load(final IImageView image, int defaultResourceId,
            final IProgressWatcher watcher) {
        // The watcher begins here and ends only in the loader callback, once per load.
        if (watcher != null) {
            watcher.onTaskBegins();
        }
        final ImageView imageView = image.provide();
        int w = image.realWidth();
        int h = image.realHeight();
        // Width or height is 0 before layout, so the size comes from, in order: the view, its
        // parent ViewGroup, the dimension resources, then 100.
        if (w <= 0 || h <= 0) {
            ViewParent parent = imageView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) parent;
                w = p.getWidth();
                h = p.getHeight();
            }
        }
        if (w <= 0 || h <= 0) {
            // h is set before the try so any failure gives 100 by 100: if the width lookup throws,
            // h stays 100; if only the height lookup throws, the catch resets w to 100.
            h = 100;
            Context ctx = imageView.getContext();
            Resources res = ctx.getResources();

            try {
                w = res.getDimensionPixelSize(image.widthDimenResourceId());
                h = res.getDimensionPixelSize(image.heightDimenResourceId());

            } catch (Exception ex) {
                w = 100;
            }
        }
        beginLoad(image.imageSource(), imageView, defaultResourceId, watcher,
                w, h);
    }

    private void beginLoad(String url, ImageView image,
            final int defaultImageId, final IProgressWatcher watcher, int w,
            int h) {
        loader.bind(image, url, new ImageLoader.Callback() {

            @Override
            public void onImageLoaded(ImageView imageView, String imageUrl) {
                System.out.println("Loaded..." + imageUrl + " with watcher "
                        + watcher);
                if (watcher != null) {
                    System.out.println("Called onTask en");
                    watcher.onTaskEnds();
                }

            }

            @Override
            public void onImageError(ImageView imageView, String imageUrl,
                    Throwable error) {
                if (watcher != null) {
                    System.out.println("Called onTask en..... error");
                    watcher.onTaskEnds();
                }
                // The default drawable is set only if the view shows nothing yet, so an image
                // already in place is kept; a failed resource lookup is ignored.
                if (imageView != null && imageView.getDrawable() == null) {
                    try {
                        Drawable drawable = imageView.getResources()
                                .getDrawable(defaultImageId);
                        System.out.println("Use default image for "
                                + imageView + " drawble " + drawable);
                        imageView.setImageDrawable(drawable);
                    } catch (Exception ex) {

                    }

                }
            }

        }, w, h, defaultImageId);

    }

    @Override
    public void cancel(List<String> ignoreUrls) {
        // The URLs in ignoreUrls are handed to the loader's cancelAllTaskSubtract.
        loader.cancelAllTaskSubtract(ignoreUrls);
    }

    public void setDefaultImage(Drawable defaultImage) {
        loader.setDefaultImage(defaultImage);
    }

    @Override
    public void clearCache(String key) {
        loader.clear(key);
    }

    @Override
    public void resetCache() {
        // The loader is cleared first, then the whole storage folder is deleted when the cache is
        // a FileCache, and made again for the images cached later. A failed delete is only
        // printed.
        loader.resetCache();

        if (filesCached instanceof FileCache) {
            FileCache fileCache = (FileCache) filesCached;
            File folder = fileCache.getStorage();

            if (folder != null) {
                try {
                    FileUtils.deleteDirectory(folder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                folder.mkdirs();
            }
        }

    }

}
