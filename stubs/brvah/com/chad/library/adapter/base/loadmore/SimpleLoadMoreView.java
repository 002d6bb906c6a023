// Stand-in for BaseRecyclerViewAdapterHelper 2.x's SimpleLoadMoreView: default load-more footer, built in code.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SimpleLoadMoreView extends LoadMoreView {
    private final int loadingId = View.generateViewId();
    private final int failId = View.generateViewId();
    private final int endId = View.generateViewId();

    @Override
    public View createView(ViewGroup parent) {
        Context c = parent.getContext();
        FrameLayout root = new FrameLayout(c);
        int h = (int) (40 * c.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        root.addView(text(c, loadingId, "加载中…"));
        root.addView(text(c, failId, "加载失败，点击重试"));
        root.addView(text(c, endId, "没有更多了"));
        return root;
    }

    private static TextView text(Context c, int id, String s) {
        TextView tv = new TextView(c);
        tv.setId(id);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    @Override
    protected int getLayoutId() { return 0; }

    @Override
    protected int getLoadingViewId() { return loadingId; }

    @Override
    protected int getLoadFailViewId() { return failId; }

    @Override
    protected int getLoadEndViewId() { return endId; }
}
