/*
 * Shows a list of image path strings, one repair_record_image_item each, as the nested image grid
 * of a repair record. Each path is passed through ParamsTool.addSuffixRepairItem, and
 * ImagManager.loadImg loads the result into the row's ImageView using the row's own context.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.tools.ParamsTool;

import java.util.ArrayList;
import java.util.List;

public class RepairRecordImageAdapter extends RecyclerView.Adapter<RepairRecordImageAdapter.RepairRecordImageViewHolder> {

    private Context mContext;
    private List<String> dataList;

    public RepairRecordImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null becomes an empty list. The list is kept by reference and no notification is sent, which
     * is enough when the adapter is attached after setData, as RepairRecordAdapter does.
     */
    public void setData(List<String> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public RepairRecordImageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new RepairRecordImageViewHolder(view);
    }

    class RepairRecordImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        RepairRecordImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.repair_image);
        }
    }

    @Override
    public void onBindViewHolder(RepairRecordImageViewHolder holder, int position) {
        String data = dataList.get(position);

        ImagManager.loadImg(holder.itemView.getContext(), ParamsTool.addSuffixRepairItem(data), holder.imageView);
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    /**
     * The layout id doubles as the view type.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.repair_record_image_item;
    }
}
