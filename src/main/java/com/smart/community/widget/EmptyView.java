/*
 * A RelativeLayout that inflates the empty_item layout into itself from each of its constructors,
 * so code-built and XML-declared instances show the same placeholder content.
 */
package com.smart.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.smart.community.R;

public class EmptyView extends RelativeLayout {

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        inflate(context, R.layout.empty_item,this );

    }
}
