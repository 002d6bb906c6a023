/*
 * Lists Baidu map POI results with name and address and hands row taps to a listener supplied by
 * the caller. Each row view is tagged with its PoiInfo, so that listener can read which place was
 * tapped.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.smart.community.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private int mCurrent = 0;

    private Context mContext;
    private List<PoiInfo> dataList;

    private View.OnClickListener onItemClickListener;

    public LocationAdapter(Context mContext, View.OnClickListener listener) {
        this.mContext = mContext;
        this.onItemClickListener = listener;
    }

    /**
     * Stores the list without notifying the RecyclerView, so the caller must refresh it. A null
     * list becomes an empty one.
     */
    public void setData(List<PoiInfo> list) {
        dataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType.
        return new LocationViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        PoiInfo poiInfo = dataList.get(position);
        holder.itemView.setTag(poiInfo);
        holder.location.setText(poiInfo.name);
        // The address line is written only when the POI has a non-empty address.
        if (!TextUtils.isEmpty(poiInfo.address)) {
            holder.locationDetail.setText(poiInfo.address);
        }

        // All rows share one listener, which tells them apart by the tag set above.
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.location_item;
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView location;
        TextView locationDetail;

        LocationViewHolder(View view) {
            super(view);
            location = view.findViewById(R.id.location);
            locationDetail = view.findViewById(R.id.location_detail);
        }
    }
}
