/*
 * Shows a plain list of estate names in single-text rows, sorted by setData with PinyinComparator.
 * Each row tags its view with the Estate for the shared click listener. getPositionForSection
 * finds the first row for a given index letter.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.net.entity.Estate;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstateExistAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<Estate> dataList;

    private View.OnClickListener onClickListener;

    public EstateExistAdapter(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Sorts the passed list in place. A null list is replaced by an empty one, which skips the
     * sort.
     */
    public void setData(List<Estate> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        dataList = data;

        if (dataList.size() == 0) {
            return;
        }
        // 排序
        Collections.sort(dataList, new PinyinComparator());
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id arrives as the view type from getItemViewType, so each row inflates
        // alley_item.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new SingleTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {
        Estate item = dataList.get(position);
        // The click listener reads this tag to identify the tapped estate.
        holder.itemView.setTag(item);
        holder.name.setText(item.estateName);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 根据ASCii码找到第一个首字母等于指定字母的位置
     */
    public int getPositionForSection(int section) {
        // Returns the first index whose upper-cased sortLetters first char equals section, else
        // -1. Each scanned sortLetters must not be null or empty.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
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
