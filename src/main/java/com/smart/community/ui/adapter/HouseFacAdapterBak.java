/*
 * A plain RecyclerView adapter that lists facility names in TextViews and forwards clicks to a
 * single listener supplied by the caller. Each name view carries its row position as its tag,
 * which the shared listener can read to find the clicked row.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 房源信息--房源设施适配器
 */
public class HouseFacAdapterBak extends RecyclerView.Adapter<HouseFacAdapterBak.HouseFacViewHolder> {

    private Context mContext;
    private List<String> datas;
    private View.OnClickListener onClickListener;

    public HouseFacAdapterBak(Context mContext, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
    }

    public void setData(List<String> datas) {
        // Null becomes an empty list, and the list is stored without any notify call.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.datas = datas;
    }

    @NonNull
    @Override
    public HouseFacViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new HouseFacViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HouseFacViewHolder holder, int position) {
        String data = datas.get(position);
        holder.name.setTag(position);
        holder.name.setText(data);
        // With a null listener no click handler is attached.
        if (onClickListener != null) {
            holder.name.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setData has been called.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.house_fac_item;
    }

    class HouseFacViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        HouseFacViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.fac_name);
        }
    }


}
