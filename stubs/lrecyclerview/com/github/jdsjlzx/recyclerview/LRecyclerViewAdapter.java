// Stand-in for LRecyclerView's LRecyclerViewAdapter: wraps the app's adapter and adds the LRecyclerView hint footer row.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER_TYPE = 10001;
    private final RecyclerView.Adapter inner;
    View footer;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        inner = innerAdapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { notifyDataSetChanged(); }

            @Override
            public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start, count); }

            @Override
            public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start, count); }

            @Override
            public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start, count); }

            @Override
            public void onItemRangeMoved(int from, int to, int count) { notifyDataSetChanged(); }
        });
    }

    @Override
    public int getItemCount() {
        // Only the hint footer is added, so inner positions stay the same, whereas the library's
        // adapter puts its refresh header row ahead of the items.
        return inner.getItemCount() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < inner.getItemCount() ? inner.getItemViewType(position) : FOOTER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != FOOTER_TYPE) return inner.onCreateViewHolder(parent, viewType);
        if (footer.getParent() instanceof ViewGroup) ((ViewGroup) footer.getParent()).removeView(footer);
        return new RecyclerView.ViewHolder(footer) { };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) inner.onBindViewHolder(holder, position);
    }
}
