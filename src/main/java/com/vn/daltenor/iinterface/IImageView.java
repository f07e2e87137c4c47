/*
 * Describes a target view to the image loader: its source URL, its size and the picture shown
 * until the load arrives.
 */
package com.vn.daltenor.iinterface;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A view that an IImageLoader loads a picture into: its source, its size and its default.
 */
public interface IImageView {
    /**
     * Dimension resources for the view's size; realWidth and realHeight give the size in pixels.
     */
    int widthDimenResourceId();

    int heightDimenResourceId();

    int realWidth();

    int realHeight();

    ImageView provide();

    String imageSource();

    Drawable defaultImage();
}
