/*
 * Binds function entry tiles, each with a title and a picture.
 */
package com.smart.community.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.ui.entity.PicTextItem;

import java.util.List;

/**
 * 功能入口
 */
public class FunctionAdapter extends BaseQuickAdapter<PicTextItem,BaseViewHolder> {

    public FunctionAdapter(int layoutResId, List<PicTextItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PicTextItem item) {
        holder.setText(R.id.function_title,item.title);
        // item.pic is treated as a drawable resource id and set as the view's background, not
        // loaded as an image URL.
        holder.setBackgroundRes(R.id.function_img,item.pic);

    }
}
