/*
 * Lists CityExist items as single-text rows showing each city, sorted by PinyinComparator. Clicks
 * go to a caller-supplied listener attached to every row, which reads the tapped CityExist from
 * the row's view tag. getPositionForSection maps a letter to the first row whose sortLetters
 * begins with it.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.net.entity.CityExist;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityExistAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {
    private Context mContext;
    private int mCurrent = 0;
    private List<CityExist> dataList;
    /**
     * Shared by all rows, so it identifies the tapped city only through view.getTag().
     */
    private View.OnClickListener onClickListener;

    public CityExistAdapter(Context context , View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces null with an empty list and sorts the given list in place; an empty list returns
     * before sorting.
     */
    public void setData(List<CityExist> dataList) {

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        this.dataList = dataList;
        if (dataList.size() == 0) {
            return;
        }
        Collections.sort(dataList, new PinyinComparator());
    }


    @Override
    public int getItemViewType(int position) {
        return R.layout.alley_item;
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleTextViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {

        CityExist item = dataList.get(position);
        holder.itemView.setTag(item);
        holder.name.setText(item.city);

        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Upper-cases the first character of sortLetters before comparing, so "s..." matches section
     * 'S'. Returns -1 when no row matches.
     */
    public int getPositionForSection(int section) {

        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

}
