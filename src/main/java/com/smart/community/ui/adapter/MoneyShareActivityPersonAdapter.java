/*
 * Renders the small overlapping avatar strip inside each card of MoneyShareActivityAdapter. Every
 * avatar except the last gets a negative left margin, so neighbours overlap. A blank portrait
 * address hides the image.
 */
package com.smart.community.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.res.SharePortraitList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MoneyShareActivityPersonAdapter extends BaseQuickAdapter<SharePortraitList, BaseViewHolder> {
    public MoneyShareActivityPersonAdapter() {
        super(R.layout.money_share_head_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SharePortraitList item) {
        LinearLayout llRoot = helper.getView(R.id.head_root_ll);
        // The last position keeps zero margins. Margins are set on every bind because a recycled
        // holder may still carry the overlap from another position.
        if (helper.getAdapterPosition() == getItemCount() - 1) {
            margin(llRoot, 0, 0, 0, 0);
        } else {
            // A left margin of -8dp, converted for screen density, pulls the item over its
            // neighbour.
            margin(llRoot, -AutoSizeUtils.dp2px(mContext, 8), 0, 0, 0);
        }
        if (!StringUtils.isTrimEmpty(item.getPortraitUrl())) {
            int iconSize = AutoSizeUtils.dp2px(mContext, 14);
            ImagManager.loadCenterCropRoundCornersImg(mContext, item.getPortraitUrl(), (ImageView) helper.getView(R.id.iv), iconSize);
            helper.setVisible(R.id.iv, true);
        } else {
            helper.setVisible(R.id.iv, false);
        }
    }

    /**
     * Changes margins only on views whose layout params support them. requestLayout follows so the
     * new margins take effect.
     */
    private void margin(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
