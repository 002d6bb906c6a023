/*
 * Shows estates in pinyin order and opens AlleyChooseActivity for the estate a user taps. setData
 * swaps in the list and sorts it, onBindViewHolder puts each estate on its row view as a tag, and
 * one shared click listener reads that tag back to build the Intent. getPositionForSection
 * searches the sorted list for the first estate whose sort letter matches a given character, so an
 * index bar can jump to that group.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.Estate;
import com.smart.community.ui.activity.AlleyChooseActivity;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按拼音排序的小区列表适配器
 */
public class SelfHelpAuthAdapter extends RecyclerView.Adapter<SelfHelpAuthAdapter.BalanceViewHolder>  {


    /**
     * Holds the caller's own list object rather than a copy, so sorting in setData reorders the
     * caller's list as well.
     */
    private List<Estate> dataList;


    private Context mContext;
    private int mCurrent = 0;




    /**
     * One listener instance serves every row; it depends on onBindViewHolder having set the row's
     * Estate as the view tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){

            Estate estate = (Estate)(v.getTag());

            Intent intent = new Intent(mContext, AlleyChooseActivity.class);
            // The estate goes in under "key_estate", so the receiving activity must read that same
            // key.
            intent.putExtra("key_estate", (Parcelable) estate);
            mContext.startActivity(intent);
        }

    };


    public SelfHelpAuthAdapter(Context context) {

        mContext = context;
    }


    /**
     * A null argument becomes an empty list, so getItemCount and onBindViewHolder always see a
     * non-null list afterwards.
     */
    public void setData(final List<Estate> dataList) {

        if(dataList == null){
            this.dataList = new ArrayList<Estate>();
        }else{
            this.dataList = dataList;

        }

        // An empty list has nothing to order, so sorting is skipped.
        if(this.dataList.size() == 0){
            return;
        }



        Collections.sort(this.dataList, new PinyinComparator());
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType holds the layout resource id returned by getItemViewType, so it is passed
        // straight to inflate.
        return new BalanceViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }


    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {

        final Estate estate = dataList.get(position);
        holder.itemView.setTag(estate);
        holder.name.setText(estate.estateName);
        holder.province.setText(estate.province);
        holder.city.setText(estate.city);
        holder.region.setText(estate.area);
        holder.itemView.setOnClickListener(onClickListener);


    }



    @Override
    public int getItemCount() {
        // Reports 0 before setData has been called, while dataList is still null.
        return dataList == null ? 0 : dataList.size();
    }






    /**
     * section is a character code, for example 'B' (66), which returns the index of the first
     * estate whose sortLetters starts with "b" or "B", or -1 when none does.
     */
    public  int getPositionForSection(int section) {

        for (int i = 0; i < getItemCount(); i++) {

            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            // Since the list is sorted by pinyin, the first match is the start of that letter's
            // group.
            if (firstChar == section) {
                return i;
            }

        }
        return -1;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and its resource id doubles as the view type.
        return R.layout.self_help_auth_item;
    }



    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * view tree again.
     */
    class BalanceViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView province;
        TextView city;
        TextView region;
        Button contact;

        BalanceViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.village_name);
            province = (TextView) itemView.findViewById(R.id.province);
            city = (TextView) itemView.findViewById(R.id.city);
            region = (TextView) itemView.findViewById(R.id.region);
            contact = (Button) itemView.findViewById(R.id.contact);



        }
    }

}
