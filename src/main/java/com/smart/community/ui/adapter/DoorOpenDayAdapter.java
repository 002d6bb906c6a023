/*
 * Shows door-opening records grouped by day as a timeline. The outer list has one row per
 * DoorOpenRecordDay plus one trailing blank row. getItemCount and getItemViewType reserve that
 * last position for the blank layout. onBindViewHolder fills each day header, then hands the day's
 * records and the shared click listener to a nested DoorOpenRecordAdapter.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.DoorOpenRecord;
import com.smart.community.ui.adapter.comparator.DayComparator;
import com.smart.community.ui.entity.DoorOpenRecordDay;
import com.smart.community.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DoorOpenDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_EMPTY marks the single trailing row at position dataList.size(). Every other position
     * is TYPE_ITEM.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_EMPTY = 1;

    private Context mContext;
    private List<DoorOpenRecordDay> dataList;
    /**
     * These rows do not use it themselves. It is passed to each nested DoorOpenRecordAdapter, so
     * taps on record images reach the caller.
     */
    private View.OnClickListener onClickListener;

    public DoorOpenDayAdapter(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Stores the given list itself and sorts it in place with DayComparator, so the caller's list
     * is reordered too. A null list becomes an empty one, which still yields the single blank row.
     */
    public void setData(List<DoorOpenRecordDay> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        this.dataList = data;
        if (dataList.size() > 0) {
            Collections.sort(dataList, new DayComparator());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new DoorOpenDayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.open_door_record_item, parent, false));
            case TYPE_EMPTY:
                return new emptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_item, parent, false));
        }
        // Any view type other than the two constants also gets the blank layout.
        return new emptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position equal to the list size is the trailing blank row, which has no data to
        // bind.
        if (position == dataList.size()) {
            // 空布局 不做任何处理
            return;
        }

        DoorOpenDayViewHolder openDayViewHolder = (DoorOpenDayViewHolder) holder;
        DoorOpenRecordDay item = dataList.get(position);

        // Only the first day hides lineTop. Later rows set it visible again because recycled
        // holders keep their last visibility.
        if (position == 0) {
            openDayViewHolder.lineTop.setVisibility(View.GONE);
        } else {
            openDayViewHolder.lineTop.setVisibility(View.VISIBLE);
        }

        // item.time is shown as is, unless DateUtil reports it as today or yesterday; then the
        // matching word replaces it.
        String key = item.time;
        if (DateUtil.isToday(key)) {
            key = "今天";
        } else if (DateUtil.isYesterday(key)) {
            key = "昨天";
        }

        openDayViewHolder.date.setText(key);
        // 获取子条目数据
        List<DoorOpenRecord> list = item.list;

        //每天对应的时间轴轴Adapter
        DoorOpenRecordAdapter itemAdapter = new DoorOpenRecordAdapter(mContext, onClickListener);
        // A new nested adapter and layout manager are built on every bind, so a recycled row never
        // keeps another day's records.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        itemAdapter.setData(list);
        openDayViewHolder.recyclerView.setLayoutManager(layoutManager);
        openDayViewHolder.recyclerView.setAdapter(itemAdapter);

    }

    @Override
    public int getItemViewType(int position) {
        if (position == dataList.size()) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size() + 1;
    }

    class DoorOpenDayViewHolder extends RecyclerView.ViewHolder {

        View lineTop;
        View lineBottom;
        TextView date;
        RecyclerView recyclerView;

        DoorOpenDayViewHolder(View itemView) {
            super(itemView);
            lineTop = itemView.findViewById(R.id.line_top);
            lineBottom = itemView.findViewById(R.id.line_bottom);
            date = itemView.findViewById(R.id.date);
            recyclerView = itemView.findViewById(R.id.time_recycleview);
        }
    }

    class emptyViewHolder extends RecyclerView.ViewHolder {
        emptyViewHolder(View itemView) {
            super(itemView);
        }
    }


}
