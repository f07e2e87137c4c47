/*
 * Adds the total item count, so a list knows when it has loaded every page.
 */
package com.vn.daltenor.iinterface;

/**
 * A loader that also knows how many items there are in all.
 */
public abstract class PaginatedLoader<T> implements Loader<T> {
    public abstract int getTotalResult();
}
