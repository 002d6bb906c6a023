/*
 * Binds share-to-earn activity cards: picture, name, reward, share count and a strip of sharer
 * avatars. Each bind builds a fresh MoneyShareActivityPersonAdapter for the card's avatar strip.
 * Taps on the reward label are reported through BaseQuickAdapter's child-click mechanism.
 */
package com.smart.community.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.res.QueryActivityShareDetailResponse;
import com.smart.community.net.res.SharePortraitList;
import com.smart.community.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyShareActivityAdapter extends BaseQuickAdapter<QueryActivityShareDetailResponse, BaseViewHolder> {
    public MoneyShareActivityAdapter() {
        super(R.layout.money_share_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryActivityShareDetailResponse item) {
        ImagManager.loadImg(mContext, item.getActivityDetailedPic(), (ImageView) helper.getView(R.id.iv));
        helper.setText(R.id.share_title_tv, item.getActivityName());
        // The reward label is shown only for a positive amount and is hidden for null or zero.
        if (item.getShareEarnHowMuch() != null && item.getShareEarnHowMuch() > 0) {
            helper.setText(R.id.earn_tv, "分享赚¥" + StringUtil.priceF2YStr(item.getShareEarnHowMuch()));
            helper.setVisible(R.id.earn_tv, true);
        } else {
            helper.setVisible(R.id.earn_tv, false);
        }
        // Registers earn_tv so the host's item-child click listener receives taps on it.
        helper.addOnClickListener(R.id.earn_tv);
        // Shows the shared count over the total, so 3 and 10 give "数量 3/10".
        helper.setText(R.id.num_tv, "数量 " + item.getRedPackageShareNumber() + "/" + item.getRedPackageTotal());
        if (item.getShareTotalNumber() != null && item.getShareTotalNumber() > 0) {
            helper.setText(R.id.share_detail_tv, item.getShareTotalNumber() + "人已分享并赚到钱");
            helper.setVisible(R.id.share_detail_tv, true);
        } else {
            helper.setVisible(R.id.share_detail_tv, false);
        }
        //头像
        RecyclerView rv = helper.getView(R.id.head_rv);
        MoneyShareActivityPersonAdapter adapter = new MoneyShareActivityPersonAdapter();
        adapter.setEnableLoadMore(false);
        // Horizontal layout with reverseLayout set to true, so avatars are laid out from the end
        // side, which is the right in left-to-right layouts.
        rv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,true));
        rv.setAdapter(adapter);
        List<SharePortraitList> list = new ArrayList<>();
        if (item.getSharePortraitList() != null) {
            if (item.getSharePortraitList().size() != 0) {
                // Copies at most six avatars. The break runs after index 5 has been added, so a
                // list of 10 yields items 0 to 5.
                for (int i = 0; i < item.getSharePortraitList().size(); i++) {
                    list.add(item.getSharePortraitList().get(i));
                    if (i>=5)break;
                }
            }
        }
        adapter.setNewData(list);
    }
}
