/*
 * Lets a caller stop a task and ask whether it finished or was cancelled.
 */
package com.vn.daltenor.iinterface;

/**
 * A running task that the caller may stop.
 */
public interface ICancelableTask {
    boolean finish();

    void cancel();

    boolean isCancelled();
}
