/*
 * A 1px light grey line below each RecyclerView row, drawn by LineAreaItemDecoration with a height
 * of 1.
 */
package com.smart.community.ui.style;

import android.content.Context;

import com.smart.community.ui.dialog.area.LineAreaItemDecoration;

/**
 * 1px line below every item.
 */
public class LineItemDecoration extends LineAreaItemDecoration {
    public LineItemDecoration(Context context) {
        super(context, 1);
    }
}
