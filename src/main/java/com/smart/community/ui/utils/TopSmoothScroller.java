/*
 * Smooth-scrolls a RecyclerView so that the target item lines up with the start edge, top or left,
 * on both axes, rather than the nearest edge.
 */
package com.smart.community.ui.utils;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * 描述：RecyclerView定位到顶部
 */

public class TopSmoothScroller extends LinearSmoothScroller {
    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
