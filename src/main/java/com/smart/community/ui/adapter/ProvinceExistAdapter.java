/*
 * Lists ProvinceCityExist entries by their province field in alley_item rows, sorted in setData
 * with PinyinComparator; getPositionForSection maps an index letter to a row. Rows carry their
 * entry as tag and share the caller's click listener.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProvinceExistAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<ProvinceCityExist> dataList;
    private View.OnClickListener onClickListener;

    public ProvinceExistAdapter(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        this.onClickListener = onClickListener;
    }

    /**
     * The caller's list is kept and sorted in place; null becomes an empty list and empty input
     * skips the sort. No change notification is sent.
     */
    public void setData(List<ProvinceCityExist> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        if(this.dataList.size() == 0) return;
        Collections.sort(this.dataList, new PinyinComparator());
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new SingleTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {
        ProvinceCityExist provinceCity = dataList.get(position);
        holder.itemView.setTag(provinceCity);
        holder.name.setText(provinceCity.province);

        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    /**
     * Scans in order for the first entry whose uppercased sortLetters begins with section,
     * compared as a char code. It returns -1 when none matches, including on an empty list.
     * sortLetters must be non-null and non-empty.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).sortLetters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.alley_item;
    }

}
