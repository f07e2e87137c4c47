/*
 * Callbacks around a background task, with any messages it reports while running.
 */
package com.vn.daltenor.iinterface;

/**
 * Told when a background task begins and ends, and of any message it gives on the way.
 */
public interface IProgressWatcher {
    void onTaskBegins();

    void onTaskEnds();

    void onInfo(String info);
}
