/*
 * Draws a 1px light grey line below each reply row by passing a height of 1 to
 * LineAreaItemDecoration.
 */
package com.smart.community.ui.style;

import android.content.Context;

import com.smart.community.ui.dialog.area.LineAreaItemDecoration;

/**
 * 1px line between the replies of a topic.
 */
public class ClassificationItemDecoration extends LineAreaItemDecoration {
    public ClassificationItemDecoration(Context context) {
        super(context, 1);
    }
}
