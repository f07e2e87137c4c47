/*
 * Loads pictures into image views by URL, cancels pending loads, and clears the cached pictures.
 */
package com.vn.daltenor.iinterface;

import android.widget.ImageView;

import java.util.List;

/**
 * Loads pictures by URL into views off the UI thread, through a cache.
 */
public interface IImageLoader {
    void load(ImageView image, String url, int defaultResourceId, IProgressWatcher watcher);

    void load(IImageView image, int defaultResourceId, IProgressWatcher watcher);

    /**
     * Every pending load is stopped except those whose URL is in ignoreUrls.
     */
    void cancel(List<String> ignoreUrls);

    void clearCache(String key);

    void resetCache();
}
