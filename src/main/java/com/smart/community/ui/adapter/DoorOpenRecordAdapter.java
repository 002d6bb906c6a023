/*
 * Binds one day's door-opening records. Each row shows the time with the opening method, a result
 * label, the device name and a clickable head image; the result also picks the time's text color.
 * The record is stored as a tag on the image, so the click listener supplied from outside can tell
 * which record was tapped. getItemViewType returns a layout resource id, which onCreateViewHolder
 * inflates directly.
 */
package com.smart.community.ui.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.DoorOpenRecord;
import com.smart.community.tools.ParamsTool;

import java.util.ArrayList;
import java.util.List;

public class DoorOpenRecordAdapter extends RecyclerView.Adapter<DoorOpenRecordAdapter.DoorOpenRecordViewHolder> {

    private Context mContext;
    private List<DoorOpenRecord> dataList;
    private View.OnClickListener onClickListener;

    public DoorOpenRecordAdapter(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Keeps the given list reference without sorting it. A null list is replaced by an empty one,
     * so getItemCount returns 0.
     */
    public void setData(List<DoorOpenRecord> data) {
        if (data == null) {
            dataList = new ArrayList<>();
        } else {
            dataList = data;
        }
    }

    @Override
    public DoorOpenRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so every row inflates door_record_item.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new DoorOpenRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoorOpenRecordViewHolder holder, int position) {
        DoorOpenRecord item = dataList.get(position);
        // 日期与时间以空格分隔，只取时间部分
        String[] split = item.openDoorDate.split(" ");
        String tmp = "";
        // With exactly one space, the part after it is kept. With no space, the whole value is
        // used, and an empty value stays empty. With more spaces, split gives three or more parts,
        // so tmp stays empty and only the opening method may appear.
        if (split.length == 1) {
            tmp = split[0];
        } else if (split.length == 2) {
            tmp = split[1];
        }
        // 添加开门类方式
        if (!TextUtils.isEmpty(item.openType)) {
            tmp += " " + item.openType;
        }
        holder.date.setText(tmp);

        boolean showRed = true;

        // Only status 0 counts as success. Null or any other value shows the 未开门 label with its
        // background and turns showRed on.
        if (item.status != null && item.status == 0) {
            holder.result.setText("开门成功");
            holder.result.setBackgroundDrawable(null);
            // INVISIBLE rather than GONE keeps the label's space in the row.
            holder.result.setVisibility(View.INVISIBLE);
            showRed = false;
        } else {
            holder.result.setText("未开门");
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.open_door_result_bg));
            showRed = true;
        }

        // showRed picks between the two fixed time colors. Both branches set a color because
        // recycled holders keep the last one applied.
        if (showRed) {
            holder.date.setTextColor(Color.parseColor("#ca3535"));
        } else {
            holder.date.setTextColor(Color.parseColor("#444444"));
        }

        if (!TextUtils.isEmpty(item.deviceName)) {
            holder.door.setText(item.deviceName);
        }


        // completePicUrl takes precedence over pic; pic gets the open-door head suffix from
        // ParamsTool. With neither, the image, tag and listener are cleared.
        if (!(StringUtils.isTrimEmpty(item.completePicUrl))) {
            ImagManager.loadImg(mContext, item.completePicUrl, holder.head);
            holder.head.setTag(R.id.glideIndexTag, item);
            holder.head.setOnClickListener(onClickListener);
        } else if (!(StringUtils.isTrimEmpty(item.pic))) {
            ImagManager.loadImg(mContext, ParamsTool.addSuffixOpendoorHead(item.pic), holder.head);
            // 设置bindtag
            holder.head.setTag(R.id.glideIndexTag, item);
            holder.head.setOnClickListener(onClickListener);
        } else {
            // Clearing Glide cancels any load still pending for this recycled view and empties it.
            // The null tag and listener stop a stale record from being opened.
            Glide.with(mContext).clear(holder.head);
            holder.head.setTag(R.id.glideIndexTag, null);
            holder.head.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.door_record_item;
    }

    class DoorOpenRecordViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView result;
        TextView door;
        ImageView head;
        View bottomLine;

        DoorOpenRecordViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.open_door_time);
            result = itemView.findViewById(R.id.open_door_result);
            door = itemView.findViewById(R.id.open_door_order);
            head = itemView.findViewById(R.id.guest_head);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
}
