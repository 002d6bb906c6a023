/*
 * Lists Unit entries with an image and a name, forwarding row clicks to one listener supplied by
 * the caller. setData stores the list and replaces null with an empty one. Each bound row view
 * carries the Unit as its plain tag and the position under the glideIndexTag key, so the shared
 * listener can identify both the unit and its index.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Unit;
import com.smart.community.tools.ParamsTool;

import java.util.ArrayList;
import java.util.List;

public class HouseLayoutAdapter extends RecyclerView.Adapter<HouseLayoutAdapter.HouseLayoutViewHolder> {

    private Context mContext;
    private List<Unit> houseLayoutInfos;
    private View.OnClickListener onClickListener;
    private int mCurrent = 0;

    public HouseLayoutAdapter(Context mContext, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
    }

    public void setData(List<Unit> houseLayoutInfos) {
        if (houseLayoutInfos == null){
            houseLayoutInfos = new ArrayList<>();
        }
        this.houseLayoutInfos = houseLayoutInfos;
    }

    @NonNull
    @Override
    public HouseLayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the house_layout_item resource id from getItemViewType and is inflated as
        // is.
        return new HouseLayoutViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull HouseLayoutViewHolder holder, int position) {
        Unit houseLayoutInfo = houseLayoutInfos.get(position);
        // The same root view holds two tags: the plain tag holds the Unit, and the keyed tag set
        // below holds the position. Both are reset on each bind, so a recycled row reports its
        // current item.
        holder.view.setTag(houseLayoutInfo);
        ImagManager.loadImg(holder.view.getContext(),
                ParamsTool.addSuffixHouseLayout(houseLayoutInfo.image), holder.houseLayout);

        if (!TextUtils.isEmpty(houseLayoutInfo.name)) {
            holder.houseArea.setText(houseLayoutInfo.name);
        }

        holder.view.setTag(R.id.glideIndexTag, position);
        holder.view.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setData has been called.
        return houseLayoutInfos == null ? 0 : houseLayoutInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.house_layout_item;
    }

    class HouseLayoutViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView houseLayout;
        TextView houseArea;

        HouseLayoutViewHolder(View view) {
            super(view);
            this.view = view;
            houseLayout = view.findViewById(R.id.house_layout);
            houseArea = view.findViewById(R.id.house_area);
        }
    }
}
