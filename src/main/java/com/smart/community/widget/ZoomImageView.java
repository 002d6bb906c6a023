/*
 * Zooms by scaling the whole view with setScaleX/Y and pans by moving it with translations. Each
 * touch is copied into the parent's coordinates and fed to two detectors that share the scale
 * field: one for pinch and one for drag and double tap. After both detectors run, the parent is
 * told whether it may take the touch.
 */
package com.smart.community.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers (1x to 4x), pans while zoomed and resets on a double tap.
 * While zoomed it keeps the touch from its parent, so a pager does not turn the page.
 */
public class ZoomImageView extends ImageView {

    private float scale = 1;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the running scale and the result is clamped to 1..4.
                // At 3.5, a factor of 1.5 gives 5.25, which is kept at 4.
                scale = Math.max(1, Math.min(4, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Back at 1x the view is put back in place, since panning is allowed only while
                // zoomed.
                if (scale == 1) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1) {
                    // The scaled view overhangs its bounds by size*(scale-1)/2 on each side, so
                    // panning is limited to that. A width of 400 at 2x allows ±200.
                    float maxX = getWidth() * (scale - 1) / 2;
                    float maxY = getHeight() * (scale - 1) / 2;
                    // dx is the distance scrolled since the last event, so subtracting it moves
                    // the image with the finger.
                    setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - dx)));
                    setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - dy)));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The field becomes 1 at once while the view animates back. A pinch started during
                // the animation therefore starts from 1.
                scale = 1;
                animate().scaleX(1).scaleY(1).translationX(0).translationY(0).start();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detectors get the touch in the parent's coordinates, which do not move with the zoom.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(getMatrix());
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        e.recycle();
        // The parent is kept out while zoomed or while two fingers are down, so a pinch begun at
        // 1x is not taken as a swipe.
        getParent().requestDisallowInterceptTouchEvent(scale > 1 || event.getPointerCount() > 1);
        // Always consumes the touch, so both detectors keep getting the whole gesture.
        return true;
    }
}
