/*
 * Renders each Repair as a repair_record_item card with type and status labels, time, text, an
 * optional grid of images and an optional reply. The images go to a RepairRecordImageAdapter
 * inside the card's own RecyclerView. setData supplies the list without notifying, and each row's
 * tag is its Repair. Because rows are recycled, every bind sets each view's text, color and
 * visibility on every branch, so nothing carries over from the record shown before.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.Repair;

import java.util.ArrayList;
import java.util.List;

public class RepairRecordAdapter extends RecyclerView.Adapter<RepairRecordAdapter.RepairRecordViewHolder> {

    private Context mContext;
    private List<Repair> data;

    public RepairRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Null becomes an empty list; the caller's list is kept by reference.
     */
    public void setData(List<Repair> dataList) {
        data = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public RepairRecordViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new RepairRecordViewHolder(view);
    }

    /**
     * Resolves the card's child views once per holder; imageRecycle is the nested list that
     * onBindViewHolder fills.
     */
    class RepairRecordViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView type;
        TextView status;
        TextView time;
        TextView content;
        RecyclerView imageRecycle;
        View divideLine;
        TextView reply;

        RepairRecordViewHolder(View view) {
            super(view);
            this.view = view;
            type = view.findViewById(R.id.repair_type);
            time = view.findViewById(R.id.repair_time);
            status = view.findViewById(R.id.repair_status);
            content = view.findViewById(R.id.repair_content);
            imageRecycle = view.findViewById(R.id.image_recycle);
            divideLine = view.findViewById(R.id.divide_line);
            reply = view.findViewById(R.id.repair_reply);
        }
    }

    @Override
    public void onBindViewHolder(RepairRecordViewHolder holder, int position) {
        Repair repair = data.get(position);
        holder.itemView.setTag(repair);

        // The nested three-column grid is built only when the record has at least one image, with
        // a new adapter on each bind. Rows without images clear the adapter of imageRecycle.
        if (repair.images != null && repair.images.size() > 0) {
            GridLayoutManager manager = new GridLayoutManager(mContext, 3);
            RepairRecordImageAdapter adapter = new RepairRecordImageAdapter(mContext);
            adapter.setData(repair.images);
            holder.imageRecycle.setLayoutManager(manager);
            holder.imageRecycle.setAdapter(adapter);
        } else {
            holder.imageRecycle.setAdapter(null);
        }

        // A type of 0 shows the public facility label; any other value shows the personal repair
        // label.
        if (repair.type == 0) {
            holder.type.setText("公共设施");
        } else {
            holder.type.setText("个人报修");
        }
        // Status 0 is pending, 1 is in progress and any other value is done, each with its own
        // color resource; for example, status 2 shows the done label in color_done.
        if (repair.status == 0) {
            holder.status.setText("待处理");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_pending));
        } else if (repair.status == 1) {
            holder.status.setText("处理中");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_doing));
        } else {
            holder.status.setText("已完成");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_done));
        }
        holder.time.setText(repair.createTime);
        // Empty content clears the content view.
        holder.content.setText(TextUtils.isEmpty(repair.content) ? "" : repair.content);

        // A null or empty reply hides both the divider and the reply text. Otherwise both are
        // shown again, which a recycled card that hid them needs.
        if (TextUtils.isEmpty(repair.reply)) {
            holder.divideLine.setVisibility(View.GONE);
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText(repair.reply);
        }
    }

    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size());
    }

    /**
     * Returned as the view type and inflated by onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.repair_record_item;
    }
}
