/*
 * Shows each RoomDetail as one publish_house_item row holding a single address line. The row's tag
 * is the RoomDetail, and a click goes to the listener passed in as renewClickListener, which can
 * read that tag.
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
import com.smart.community.net.entity.RoomDetail;

import java.util.ArrayList;
import java.util.List;

public class PublishHouseAdapter extends RecyclerView.Adapter<PublishHouseAdapter.PublishHouseViewHolder> {

    private Context mContext;
    private List<RoomDetail> dataList;
    private View.OnClickListener renewClickListener;

    public PublishHouseAdapter(Context context, View.OnClickListener renewClickListener) {
        mContext = context;
        this.renewClickListener = renewClickListener;
    }

    /**
     * Keeps the caller's list by reference and sends no change notification; null becomes an empty
     * list.
     */
    public void setData(List<RoomDetail> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public PublishHouseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new PublishHouseViewHolder(view);
    }

    class PublishHouseViewHolder extends RecyclerView.ViewHolder {
        TextView position;

        PublishHouseViewHolder(View view) {
            super(view);
            position = view.findViewById(R.id.house_location);
        }
    }

    @Override
    public void onBindViewHolder(PublishHouseViewHolder holder, int position) {
        RoomDetail house = dataList.get(position);
        holder.itemView.setTag(house);
        // Builds the address by appending estate, alley, building and room in that order with no
        // separators, skipping null or empty parts. Estate "E", no alley, building "B2" and room
        // "301" give "EB2301"; all parts empty give an empty line.
        String address = "";
        if (!TextUtils.isEmpty(house.estateName)) address += house.estateName;
        if (!TextUtils.isEmpty(house.alleyName)) address += house.alleyName;
        if (!TextUtils.isEmpty(house.buildingName)) address += house.buildingName;
        if (!TextUtils.isEmpty(house.roomNumber)) address += house.roomNumber;
        holder.position.setText(address);

        holder.itemView.setOnClickListener(renewClickListener);
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    /**
     * The layout id serves as the view type and is inflated in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.publish_house_item;
    }

}
