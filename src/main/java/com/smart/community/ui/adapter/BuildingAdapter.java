/*
 * Lists Building items sorted by PinyinComparator, one text row each, and opens RoomChooseActivity
 * with the tapped Building under "key_building". getPositionForSection finds the first row whose
 * sortLetters starts with a given letter, so the list can jump to that letter.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.net.entity.Building;
import com.smart.community.ui.activity.RoomChooseActivity;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuildingAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<Building> dataList;

    public BuildingAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces null with an empty list, then sorts the caller's list in place. Because of this,
     * the caller's list order changes too. An empty list skips the sort.
     */
    public void setData(List<Building> dataList) {

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        this.dataList = dataList;
        if(dataList.size() == 0 ) return ;
        Collections.sort(dataList , new PinyinComparator());
    }


    @Override
    public int getItemViewType(int position) {
        // Reuses the alley_item layout; the id is both the view type and the layout to inflate.
        return R.layout.alley_item;
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleTextViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {

        Building building = dataList.get(position);
        // The tag carries the Building to the shared click listener.
        holder.itemView.setTag(building);
        holder.name.setText(building.buildingName);

        holder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * A single listener serves all rows; it casts the tag, so the tag must stay a Building.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Building item = (Building) view.getTag();
            Intent intent = new Intent(mContext, RoomChooseActivity.class);
            // Sending the Building as an Intent extra requires it to be Serializable or
            // Parcelable.
            intent.putExtra("key_building", item);
            mContext.startActivity(intent);

        }
    };

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Linear scan that returns the first row whose upper-cased sortLetters starts with the section
     * character, for example "a..." for 'A', or -1 if none match.
     */
    public int getPositionForSection(int section) {

        for (int i = 0 ;i < getItemCount() ;i++){
            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == section){
                return i ;
            }
        }

        return -1;
    }

}
