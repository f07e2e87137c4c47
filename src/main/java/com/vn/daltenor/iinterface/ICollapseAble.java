/*
 * A collapsible part of the screen whose visibility the caller toggles.
 */
package com.vn.daltenor.iinterface;

/**
 * A part of the screen that can be hidden and shown again.
 */
public interface ICollapseAble {
    void show();

    void hide();

    boolean isShow();
}
