/*
 * Adapts a list of PassRecord entries to a RecyclerView, with one pass_record_item row for each.
 * The list comes in through setData. getItemViewType returns the layout resource id, and
 * onCreateViewHolder inflates whatever id it receives as viewType, so the view type doubles as the
 * layout. Binding attaches the record to the row's root view as its tag.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.ui.entity.PassRecord;

import java.util.ArrayList;
import java.util.List;

public class PassRecordAdapter extends RecyclerView.Adapter<PassRecordAdapter.RepairRecordViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<PassRecord> data;

    public PassRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to call a
     * notify method afterwards; null becomes an empty list, so getItemCount then reports zero.
     */
    public void setData(List<PassRecord> dataList) {
        data = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public RepairRecordViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new RepairRecordViewHolder(view);
    }

    /**
     * Looks up each row's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class RepairRecordViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView passTime;
        TextView status;
        TextView address;
        TextView owner;
        TextView appDate;
        TextView appReason;
        TextView passGood;
        TextView approve;

        RepairRecordViewHolder(View view) {
            super(view);
            this.view = view;
            passTime = view.findViewById(R.id.journey_date);
            status = view.findViewById(R.id.record_manager);
            address = view.findViewById(R.id.house_address);
            owner = view.findViewById(R.id.house_owner);
            appDate = view.findViewById(R.id.apply_date);
            appReason = view.findViewById(R.id.apply_reason);
            passGood = view.findViewById(R.id.pass_good);
            approve = view.findViewById(R.id.approve);
        }
    }

    @Override
    public void onBindViewHolder(RepairRecordViewHolder holder, int position) {
        PassRecord x = data.get(position);

        holder.itemView.setTag(x);
    }

    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.pass_record_item;
    }
}
