/*
 * Supplies the page view for a banner carousel. createView builds one full-size, center-cropped
 * ImageView and keeps it in mImageView, and onBind later loads an image into that same view based
 * on the runtime type of the page data. createView must run before onBind on a given instance,
 * because onBind uses the stored view. An optional placeholder resource id, with -1 meaning none,
 * is applied for string URLs and units.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ms.banner.holder.BannerViewHolder;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Ad;
import com.smart.community.net.entity.Unit;
import com.smart.community.tools.ParamsTool;

public class HomeBannerViewHolder implements BannerViewHolder<Object> {
    private ImageView mImageView;
    /**
     * -1 marks no placeholder. The String branch checks for it, while the Unit branch passes the
     * value on unchanged.
     */
    private int plcaeHolderResId = -1;

    public HomeBannerViewHolder() {

    }

    public HomeBannerViewHolder(int plcaeHolderResId) {
        this.plcaeHolderResId = plcaeHolderResId;
    }

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        // Clears any click listener left on the view, because binding here never attaches one.
        mImageView.setOnClickListener(null);
        // 绑定数据

        if (data instanceof Ad) {
            Ad model = (Ad) data;

            ImagManager.loadImg(context, model.content, mImageView);
        } else if (data instanceof String) {

            String url = (String) data;
            if(plcaeHolderResId != -1) {
                ImagManager.loadImg(context, ParamsTool.addSuffixBannerDetail(url), mImageView, plcaeHolderResId);
            } else {
                ImagManager.loadImg(context, ParamsTool.addSuffixBannerDetail(url), mImageView);
            }
        } else if (data instanceof Unit) {

            Unit model = (Unit) data;

            ImagManager.loadImg(context, ParamsTool.addSuffixHouseLayout(model.image), mImageView, plcaeHolderResId);
        } else {
            // Any data that is not an Ad, String or Unit is cast to Integer and loaded as a
            // drawable resource id.
            ImagManager.loadImg(context, (Integer) data, mImageView);
        }
    }
}
