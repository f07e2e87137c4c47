/*
 * Stores data streams under a key and gives back the stored value of type T.
 */
package com.vn.daltenor.iinterface;

import java.io.InputStream;
import java.util.List;

/**
 * Keeps data by key.
 */
public interface ICache<T> {
    void put(String key, InputStream data);

    T get(String key);

    List<String> getKeySet();

    T createNew(String key);
}
