/*
 * Generic contract that reduces a value of type T to a text summary.
 */
package com.vn.daltenor.iinterface;

public interface ISummarizer<T> {
    String summarize(T object);
}
