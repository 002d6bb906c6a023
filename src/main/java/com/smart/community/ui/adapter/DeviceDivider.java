/*
 * Gives every row of a RecyclerView the same left inset and no other spacing.
 */
package com.smart.community.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DeviceDivider extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 30 dp is converted to pixels with the screen density. At density 2.0 this is 60 px.
        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, view.getResources().getDisplayMetrics());
    }
}
