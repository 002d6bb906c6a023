/*
 * Binds one row per helper in a direct-assist list: avatar, nickname, mobile, assist time, assist
 * amount and last active time.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.res.QueryDirectAssistDetailResponse;
import com.smart.community.utils.StringUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MoneyShareActivityAssistAdapter extends BaseQuickAdapter<QueryDirectAssistDetailResponse, BaseViewHolder> {
    public MoneyShareActivityAssistAdapter() {
        super(R.layout.money_share_assist_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryDirectAssistDetailResponse item) {
        // The avatar is loaded only when the portrait address is not blank or whitespace, with
        // 36dp converted to pixels passed to ImagManager. Otherwise the image view is hidden.
        if (!StringUtils.isTrimEmpty(item.getPortrait())) {
            int iconSize = AutoSizeUtils.dp2px(mContext, 36);
            ImagManager.loadCenterCropRoundCornersImg(mContext, item.getPortrait(), (ImageView) helper.getView(R.id.iv), iconSize);
            helper.setVisible(R.id.iv, true);
        } else {
            helper.setVisible(R.id.iv, false);
        }
        helper.setText(R.id.nickname_tv, item.getNickName());
        helper.setText(R.id.mobile_tv, item.getMobile());
        helper.setText(R.id.assist_time_tv, "助力时间 " + item.getAssistTime());
        // The amount is passed through StringUtil.priceF2YStr before display, as the reward fields
        // in the other share adapters are.
        helper.setText(R.id.assist_amount_tv, StringUtil.priceF2YStr(item.getAssistAmount()));
        helper.setText(R.id.last_act_time_tv, "上次活跃时间 " + item.getLastActiveTime());
    }
}
