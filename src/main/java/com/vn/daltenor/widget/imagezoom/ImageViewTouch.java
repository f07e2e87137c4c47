/*
 * Shows its picture through an image matrix. fit resets the matrix to show the whole picture
 * centred whenever the picture or the size changes, and a scale gesture detector feeds zoomBy.
 * zoomBy multiplies the matrix about the fingers' focus point. zoom tracks the current factor
 * relative to the fitted scale, and fit resets it to 1.
 */
package com.vn.daltenor.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.vn.daltenor.widget.ImageView;

/**
 * An image view the user zooms with two fingers, between the whole picture and four times it.
 */
public class ImageViewTouch extends ImageView {
    /**
     * The most the picture can grow past its fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Accumulates the fit scale and translation, then every gesture step; it is applied with
     * setImageMatrix under ScaleType.MATRIX.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted picture: 1 means the whole picture is shown.
     */
    private float zoom = 1f;
    private final ScaleGestureDetector detector;

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since its last event, so zoomBy applies it as a
                // factor on the current zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Zooms around (x, y), keeping the zoom within its bounds.
     */
    private void zoomBy(float factor, float x, float y) {
        // The factor is clamped. With zoom 3 and factor 2, next is min(4, 6) = 4, and with zoom 1
        // and factor 0.5, next is 1.
        float next = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // The matrix is scaled by the ratio, not by next, because it already holds the current
        // zoom. From 3 to 4 it scales by 4/3 about the focus point.
        matrix.postScale(next / zoom, next / zoom, x, y);
        zoom = next;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts fitted, dropping any zoom on the previous one.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on a size change keeps the picture whole and centred after layout or rotation.
        fit();
    }

    /**
     * Shows the whole picture, centred.
     */
    private void fit() {
        if (matrix == null) {
            return; // called by the super constructor, before this one's fields are set
        }
        Drawable drawable = getDrawable();
        // Resetting zoom with the matrix keeps zoomBy's ratios consistent with what is shown.
        zoom = 1f;
        matrix.reset();
        // Without a picture, a laid-out size or an intrinsic size, the matrix stays at identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            // The smaller of the two ratios fits both sides. A 500x500 picture in a 1000x500 view
            // gives min(2, 1) = 1.
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            // The leftover space is split evenly. In that example the offset is ((1000 - 500) / 2,
            // 0) = (250, 0).
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the detector sees the whole gesture; no click or scroll
        // reaches other handlers.
        detector.onTouchEvent(event);
        return true;
    }
}
