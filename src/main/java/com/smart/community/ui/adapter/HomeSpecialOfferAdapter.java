/*
 * Binds Goods entries to the same home_share_item layout used for shared activities, showing only
 * the cover image.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Goods;

public class HomeSpecialOfferAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {
    public HomeSpecialOfferAdapter() {
        super(R.layout.home_share_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Goods item) {
        if (!StringUtils.isTrimEmpty(item.getGoodsCover())) {
            ImagManager.loadImg(mContext, item.getGoodsCover(), (ImageView) helper.getView(R.id.iv));
        }

        // Hides the count text of that shared layout with setVisible, which keeps its space in the
        // layout.
        helper.setVisible(R.id.tv, false);
    }
}
