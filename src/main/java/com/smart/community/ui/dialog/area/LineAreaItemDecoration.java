/*
 * Reserves a strip of the given height under each RecyclerView item and paints it light grey.
 * getItemOffsets makes the gap and onDraw fills it for each visible child, so both steps rely on
 * the same height.
 */
package com.smart.community.ui.dialog.area;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height in px below every item.
 */
public class LineAreaItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public LineAreaItemDecoration(Context context, int height) {
        this.height = height;
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so no line appears above the first item, and a height of
        // 0 leaves no gap.
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans the width inside the parent's padding and starts at the child's
            // bottom, filling exactly the reserved offset.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
