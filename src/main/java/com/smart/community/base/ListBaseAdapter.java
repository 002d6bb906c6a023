/*
 * Keeps its own copy of the items and redraws the whole list whenever that copy is replaced;
 * subclasses create and bind holders from mDataList.
 */
package com.smart.community.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list; subclasses make and bind the holders.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> mDataList = new ArrayList<>();

    public void setDataList(List<T> list) {
        // Copies the caller's list instead of keeping it, so a null list just empties the adapter.
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
