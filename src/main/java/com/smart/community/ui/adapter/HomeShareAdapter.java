/*
 * Binds activity share details to the home_share_item layout, loading the activity picture and
 * showing how many red packets remain.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.res.QueryActivityShareDetailResponse;

public class HomeShareAdapter extends BaseQuickAdapter<QueryActivityShareDetailResponse, BaseViewHolder> {
    public HomeShareAdapter() {
        super(R.layout.home_share_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryActivityShareDetailResponse item) {
        if (!StringUtils.isTrimEmpty(item.getActivityPic())) {
            ImagManager.loadImg(mContext, item.getActivityPic(), (ImageView) helper.getView(R.id.iv));
        }

        if (item.getRedPackageTotal() != null && item.getRedPackageShareNumber() != null) {
            // The remaining count is total minus shared, clamped at 0. Total 10 and shared 3 gives
            // 余7, and total 10 and shared 12 gives 余0. When either value is null, the text is not
            // set.
            int s = item.getRedPackageTotal() - item.getRedPackageShareNumber();
            if (s < 0) {
                helper.setText(R.id.tv, "余0");
            } else {
                helper.setText(R.id.tv, "余" + s);
            }
        }

    }
}
