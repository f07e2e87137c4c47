/*
 * Scales every child about its top-left corner and enlarges its own measured size by the same
 * factor. Every zoom change passes through setZoom, which clamps the value between 1 and maxZoom
 * (or to exactly 1 while zoom is disabled), applies it to the children and requests a new layout.
 * Steps come from zoomInorOut. Pinches come from a ScaleGestureDetector, which gets events only
 * after onInterceptTouchEvent has claimed a multi-finger gesture. A ZoomViewListener is told when
 * each zoom starts, progresses and ends.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that shows its content zoomed, from 1 up to the maximum zoom, by steps or by pinching.
 * It takes the zoomed size, so the scroll views around it scroll over the whole zoomed content.
 */
public class ZoomingAbleView extends FrameLayout {
	/**
	 * Told at every intercept decision whether this frame is taking the touch stream away from its
	 * children.
	 */
	public interface OnInterceptEvent {
		void onIntercepEvent(View v, boolean isIntercept);
	}

	public interface ZoomViewListener {
		void onZooming(float scale, float x, float y);

		void onZoomStarted(float scale, float x, float y);

		void onZoomEnded(float scale, float x, float y);
	}

	private float zoom = 1f;
	private float maxZoom = 2f;
	private float zoomStep = 0.5f;
	private boolean enableZoom = true;
	private boolean enablePinchToZoom = true;
	private boolean pinching = false;
	private OnInterceptEvent interceptEvent;
	private ZoomViewListener listener;
	/**
	 * Turns pinches into calls to the listener below; it is fed only from onTouchEvent.
	 */
	private final ScaleGestureDetector detector;

	public ZoomingAbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Marks a pinch as in progress for isPinching until onScaleEnd clears the flag.
				pinching = true;
				if (listener != null) {
					listener.onZoomStarted(zoom, detector.getFocusX(), detector.getFocusY());
				}
				// Returning true accepts the gesture, so onScale calls follow.
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale factors multiply: at zoom 1.2 a factor of 1.25 asks for 1.5. setZoom
				// clamps first, so the listener always gets the clamped value.
				setZoom(zoom * detector.getScaleFactor());
				if (listener != null) {
					listener.onZooming(zoom, detector.getFocusX(), detector.getFocusY());
				}
				// Returning true tells the detector the factor was used, so the next factor is
				// measured from this point.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				pinching = false;
				if (listener != null) {
					listener.onZoomEnded(zoom, detector.getFocusX(), detector.getFocusY());
				}
			}
		});
	}

	/**
	 * Takes effect only at the next setZoom; lowering it below the current zoom leaves the zoom
	 * unchanged until then.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setZoomStep(float zoomStep) {
		this.zoomStep = zoomStep;
	}

	public void setEnableZoom(boolean enableZoom) {
		this.enableZoom = enableZoom;
		// Turning zoom off drops back to 1 at once, because setZoom caps at 1 while enableZoom is
		// false.
		if (!enableZoom) {
			setZoom(1f);
		}
	}

	public void setEnablePinchToZoom(boolean enablePinchToZoom) {
		this.enablePinchToZoom = enablePinchToZoom;
	}

	public void setInterceptEvent(OnInterceptEvent interceptEvent) {
		this.interceptEvent = interceptEvent;
	}

	public void setListner(ZoomViewListener listener) {
		this.listener = listener;
	}

	public boolean isPinching() {
		return pinching;
	}

	/**
	 * Dragging is left to the scroll views around, so this frame never scrolls by itself.
	 */
	public boolean isScrolling() {
		return false;
	}

	public boolean canZoomIn() {
		return enableZoom && zoom < maxZoom;
	}

	public boolean canZoomOut() {
		return enableZoom && zoom > 1f;
	}

	/**
	 * Zooms one step out when zoomOut is true, else one step in.
	 */
	public void zoomInorOut(boolean zoomOut) {
		// A step has no focus point, so the listener receives 0,0 as the coordinates.
		if (listener != null) {
			listener.onZoomStarted(zoom, 0, 0);
		}
		// With the defaults, a step in from 1.5 asks for 2.0, and another asks for 2.5, which is
		// clamped to maxZoom 2; a step out from 1.0 asks for 0.5 and stays at 1.
		setZoom(zoom + (zoomOut ? -zoomStep : zoomStep));
		if (listener != null) {
			listener.onZoomEnded(zoom, 0, 0);
		}
	}

	/**
	 * Lays the content out again at the current zoom, after it has changed size.
	 */
	public void forceInvalidate() {
		// Reapplies the current scale and pivot to every child, including children added since the
		// last change, and triggers a new measure.
		setZoom(zoom);
	}

	private void setZoom(float value) {
		// The lower bound of 1 means the content never shrinks below its natural size.
		zoom = Math.max(1f, Math.min(enableZoom ? maxZoom : 1f, value));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Pivot 0,0 makes a scaled child grow right and down from its top-left corner, which
			// matches the extra width and height that onMeasure reports.
			child.setPivotX(0);
			child.setPivotY(0);
			child.setScaleX(zoom);
			child.setScaleY(zoom);
		}
		// requestLayout makes onMeasure run again with the new zoom; invalidate redraws.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The children are measured at natural size first, then the result is multiplied: a 300 by
		// 200 measure at zoom 1.5 becomes 450 by 300, truncated to int.
		setMeasuredDimension((int) (getMeasuredWidth() * zoom), (int) (getMeasuredHeight() * zoom));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only multi-pointer events are taken from the children, so single-finger taps and drags
		// still reach them and the scroll views around.
		boolean intercept = enableZoom && enablePinchToZoom && event.getPointerCount() > 1;
		if (interceptEvent != null) {
			interceptEvent.onIntercepEvent(this, intercept);
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enableZoom && enablePinchToZoom) {
			// While pinch zoom is on, every event goes to the detector and is consumed, so the
			// detector sees the whole gesture.
			detector.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
