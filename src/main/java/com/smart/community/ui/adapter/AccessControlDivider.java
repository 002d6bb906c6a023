/*
 * Gives each RecyclerView item a 4dp gap above it by setting only the top offset of the item's
 * rectangle.
 */
package com.smart.community.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class AccessControlDivider extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The dp value is converted with the screen density, so at density 2.0 the result is 8.0
        // pixels; the int cast drops any fractional part.
        outRect.top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                view.getResources().getDisplayMetrics());

    }
}
