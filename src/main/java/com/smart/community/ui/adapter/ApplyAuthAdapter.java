/*
 * Fills cards from Apply records with the estate name, review status, address, applicant with a
 * relation tag, remark, date and an optional reviewer message. Each row stores its Apply as the
 * view tag, but no click listener is attached, so the rows only display data. setData swaps the
 * list reference and leaves notification to the caller.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.Apply;

import java.util.ArrayList;
import java.util.List;

public class ApplyAuthAdapter extends RecyclerView.Adapter<ApplyAuthAdapter.ApplyAuthViewHolder> {

    private Context mContext;
    private List<Apply> data;

    public ApplyAuthAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Null becomes an empty list; otherwise the given list is kept by reference.
     */
    public void setData(List<Apply> dat) {
        if (dat == null) {
            dat = new ArrayList();
        }
        data = dat;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.apply_auth_record_item;
    }

    @Override
    public ApplyAuthAdapter.ApplyAuthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApplyAuthAdapter.ApplyAuthViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ApplyAuthAdapter.ApplyAuthViewHolder holder, int position) {

        Apply it = data.get(position);
        holder.itemView.setTag(it);

        holder.name.setText(it.estateName);

        // applyStatus 0, 1 and 2 each set both a status text and a color resource; any other value
        // leaves the status view as it was.
        if(it.applyStatus == 0){
            holder.status.setText("待审核");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_doing));

        }else if(it.applyStatus == 1){
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_done));
            holder.status.setText("已通过");
        }else if(it.applyStatus == 2){
            holder.status.setText("未通过");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color_pending));
        }

        // Joins the building name and room number with one space, for example "Block 3" and "1201"
        // give "Block 3 1201".
        String address = it.buildingName + " " + it.roomNumber;
        holder.address.setText(address);

        // Starts from the applicant name, or an empty string if the name is null or empty. It then
        // appends a bracketed relation label for customerType 1, 2 or 4; other types add nothing.
        String owner = "";
        if (!TextUtils.isEmpty(it.name)) {
            owner = it.name;
        }

        if (it.customerType == 1) {
            owner += "[业主]";
        } else if (it.customerType == 2) {
            owner += "[家人]";
        } else if (it.customerType == 4) {
            owner += "[租客]";
        }

        holder.owner.setText(owner);

        // An empty or null remark shows a fixed placeholder instead of a blank.
        if (TextUtils.isEmpty(it.remark)) {
            holder.remark.setText("无");
        } else {
            holder.remark.setText(it.remark);
        }

        holder.date.setText(it.createDate);

        // The reviewer message and its divider are shown or hidden together. Both branches set
        // visibility because holders are recycled between rows.
        if(TextUtils.isEmpty(it.applyMsg)){
            holder.divideLine.setVisibility(View.GONE);
            holder.approve.setVisibility(View.GONE);
        }else{
            holder.divideLine.setVisibility(View.VISIBLE);
            holder.approve.setVisibility(View.VISIBLE);
            holder.approve.setText(it.applyMsg);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ApplyAuthViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        TextView address;
        TextView owner;
        TextView date;
        TextView remark;
        TextView approve;
        /**
         * Kept as a plain View because only its visibility is changed.
         */
        View divideLine;

        ApplyAuthViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.record_status);
            address = (TextView) itemView.findViewById(R.id.house_address);
            owner = (TextView) itemView.findViewById(R.id.house_owner);
            date = (TextView) itemView.findViewById(R.id.apply_date);
            remark = (TextView) itemView.findViewById(R.id.remark);
            divideLine = itemView.findViewById(R.id.divide_line);
            approve = (TextView) itemView.findViewById(R.id.approve);
        }
    }
}
