/*
 * Binds the participation-record list: activity picture, activity name, and a reward label shown
 * only when the earned amount is positive. Taps on the reward label and on record_info_tv reach
 * the host through the item-child click listener registered in convert.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.res.QueryParticipationRecordResponse;
import com.smart.community.utils.StringUtil;

public class MoneyShareActivityRecordAdapter extends BaseQuickAdapter<QueryParticipationRecordResponse, BaseViewHolder> {
    public MoneyShareActivityRecordAdapter() {
        super(R.layout.money_share_record_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryParticipationRecordResponse item) {
        ImagManager.loadImg(mContext, item.getActivityDetailedPic(), (ImageView) helper.getView(R.id.iv));
        helper.setText(R.id.share_title_tv,item.getActivityName());
        if (item.getShareEarnHowMuch() != null && item.getShareEarnHowMuch() > 0) {
            helper.setText(R.id.earn_tv, "分享赚¥" + StringUtil.priceF2YStr(item.getShareEarnHowMuch()));
            helper.setVisible(R.id.earn_tv, true);
        } else {
            helper.setVisible(R.id.earn_tv, false);
        }
        // Both ids are registered in one call, and the host tells them apart by view id.
        helper.addOnClickListener(R.id.earn_tv,R.id.record_info_tv);
    }
}
