/*
 * A ViewPager with swiping off by default, which setSlide(true) turns on. When swiping is off,
 * touches reach the pages' children but never turn the page.
 */
package com.smart.community.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {
    // 是否可以进行滑动
    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // When swiping is disabled, returning false stops the pager from taking gestures away from
        // its children.
        if (isSlide) {
            return super.onInterceptTouchEvent(arg0);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (isSlide) {
            return super.onTouchEvent(arg0);
        }
        // Returning true consumes the event without passing it to ViewPager, so no page scroll
        // starts and the event does not propagate further.
        return true;
    }
}
