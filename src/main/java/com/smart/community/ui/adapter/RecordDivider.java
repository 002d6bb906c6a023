/*
 * Adds 15dp of space above every item, first item included, converted to pixels with the display
 * density; at density 2.0 that is 30 pixels.
 */
package com.smart.community.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class RecordDivider extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, view.getResources().getDisplayMetrics());
    }
}
