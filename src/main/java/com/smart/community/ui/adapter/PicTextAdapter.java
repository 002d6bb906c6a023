/*
 * Shows a list of picture-and-title items in a layout chosen by the caller. The layoutRes given to
 * the constructor is returned as every item's view type and is then inflated in
 * onCreateViewHolder. Each bound row carries its position as its tag and shares one
 * caller-supplied click listener, which can read that tag to tell which item was tapped.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.ui.entity.PicTextItem;

import java.util.ArrayList;
import java.util.List;

public class PicTextAdapter extends RecyclerView.Adapter<PicTextAdapter.BalanceViewHolder> {

    private Context mContext;
    private int layoutRes;
    private List<PicTextItem> data;
    private int mCurrent = 0;
    private View.OnClickListener onClickListener;

    public PicTextAdapter(Context mContext, int layoutRes, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.layoutRes = layoutRes;
        this.onClickListener = onClickListener;
    }

    /**
     * Stores the caller's list by reference and does not notify the RecyclerView; null is turned
     * into an empty list.
     */
    public void setData(List<PicTextItem> dataList) {
        this.data = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new BalanceViewHolder(view);
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView pic;
        TextView title;

        BalanceViewHolder(View view) {
            super(view);
            this.view = view;
            pic = view.findViewById(R.id.function_img);
            title = view.findViewById(R.id.function_title);
        }
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {
        PicTextItem x = data.get(position);
        // x.pic is used as a drawable resource id and is set as the image view's background, not
        // as its source image.
        holder.pic.setBackgroundDrawable(mContext.getResources().getDrawable(x.pic));
        holder.title.setText(x.title);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        return layoutRes;
    }

    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size());
    }
}
