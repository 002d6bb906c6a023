/*
 * Adds a 10dp gap above every item in a RecyclerView, converted to pixels with the item's display
 * metrics, so at density 3.0 each item gets 30px of top offset.
 */
package com.smart.community.ui.adapter;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class HouseDivider extends RecyclerView.ItemDecoration{
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10f,
                view.getResources().getDisplayMetrics());
    }
}
