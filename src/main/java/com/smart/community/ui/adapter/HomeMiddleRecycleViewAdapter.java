/*
 * Binds Appconfig entries to the home_middle_rv_item layout, loading item.pic into the image view
 * and showing item.title, with no fallback for a blank picture.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Appconfig;

public class HomeMiddleRecycleViewAdapter extends BaseQuickAdapter<Appconfig, BaseViewHolder> {
    public HomeMiddleRecycleViewAdapter() {
        super(R.layout.home_middle_rv_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Appconfig item) {
        ImagManager.loadImg(mContext, item.pic, (ImageView) helper.getView(R.id.iv));
        helper.setText(R.id.tv, item.title);
    }
}
