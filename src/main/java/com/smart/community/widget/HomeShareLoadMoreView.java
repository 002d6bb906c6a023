/*
 * Supplies the layout and three child ids. The adapter library's LoadMoreView shows or hides those
 * children as a list's load-more footer moves between loading, failed and ended.
 */
package com.smart.community.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.smart.community.R;

/**
 * Load-more footer for the home page's horizontal strips: a narrow column at the end of the row.
 */
public class HomeShareLoadMoreView extends LoadMoreView {

    @Override
    protected int getLayoutId() {
        // The ids returned below name views inside this layout.
        return R.layout.home_share_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
