/*
 * Binds header grid items from Appconfig entries to the home_header_item layout, showing each
 * title with either a remote picture or a bundled icon.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Appconfig;

public class HomeHeaderAdapter extends BaseQuickAdapter<Appconfig, BaseViewHolder> {
    public HomeHeaderAdapter() {
        super(R.layout.home_header_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Appconfig item) {
        // A blank or whitespace-only pic falls back to defaultIcon. A defaultIcon of 0 means no
        // icon, so the image view is not touched.
        if (StringUtils.isTrimEmpty(item.pic)) {
            if (item.defaultIcon != 0) {
                ImageView iv = helper.getView(R.id.iv);
                iv.setImageResource(item.defaultIcon);
            }
        } else {
            ImageView iv = helper.getView(R.id.iv);
            ImagManager.loadImg(mContext, item.pic, iv);
        }

        helper.setText(R.id.tv, item.title);
    }
}
