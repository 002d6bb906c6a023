/*
 * Lists estates for selection, each row showing name, province, city and area. setData sorts the
 * list with PinyinComparator. Each bound row carries its Estate as the item view's tag, where the
 * shared click listener can read it. getPositionForSection maps an index letter to the first
 * matching row, so a caller can scroll there.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.entity.Estate;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstateChooseAdapter extends RecyclerView.Adapter<EstateChooseAdapter.EstateChooseViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<Estate> dataList;

    private EstateRepository estateRepository;
    private View.OnClickListener onItemClickListener;

    public EstateChooseAdapter(Context context, View.OnClickListener onItemClickListener) {
        this.mContext = context;
        estateRepository = new EstateRepository();
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sorts the caller's list in place. A null list becomes an empty one, and empty lists skip the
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
    public EstateChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so every row inflates
        // self_help_auth_item.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new EstateChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EstateChooseViewHolder holder, int position) {
        Estate item = dataList.get(position);
        // The Estate tag lets the single click listener find which estate was tapped.
        holder.itemView.setTag(item);
        holder.name.setText(item.estateName);
        holder.province.setText(item.province);
        holder.city.setText(item.city);
        holder.region.setText(item.area);

        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 根据ASCii码找到第一个首字母等于指定字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan in the current sorted order, comparing the upper-cased first char of
        // sortLetters with the section code. Example: section 66 ('B') returns the first index
        // whose sortLetters begin with b or B, or -1 if none does. Every scanned sortLetters must
        // be non-null and non-empty.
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
        return R.layout.self_help_auth_item;
    }

    class EstateChooseViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView province;
        TextView city;
        TextView region;
        Button contact;

        EstateChooseViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.village_name);
            province = view.findViewById(R.id.province);
            city = view.findViewById(R.id.city);
            region = view.findViewById(R.id.region);
            contact = view.findViewById(R.id.contact);
        }
    }
}
