/*
 * Fetches one page of items by zero-based page index and page size.
 */
package com.vn.daltenor.iinterface;

import java.util.List;

/**
 * Gives a list its items a page at a time; pages are counted from 0.
 */
public interface Loader<T> {
    List<T> loadNext(int pageIndex, int pageSize);
}
