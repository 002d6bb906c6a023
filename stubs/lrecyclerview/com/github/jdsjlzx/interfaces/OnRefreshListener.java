// Stand-in for LRecyclerView's OnRefreshListener: called on pull-to-refresh or refresh().
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
