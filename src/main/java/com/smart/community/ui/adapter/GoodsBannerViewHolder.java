/*
 * Adapts CustomViewHolder to the banner library's String page interface: each instance builds one
 * CustomViewHolder with the placeholder resource and forwards createView and onBind to it
 * unchanged.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.view.View;

import com.ms.banner.holder.BannerViewHolder;

/**
 * Banner page for a goods cover URL; drawn by CustomViewHolder.
 */
public class GoodsBannerViewHolder implements BannerViewHolder<String> {
    private final CustomViewHolder holder;

    public GoodsBannerViewHolder(int placeholderResId) {
        holder = new CustomViewHolder(placeholderResId);
    }

    @Override
    public View createView(Context context) {
        return holder.createView(context);
    }

    @Override
    public void onBind(Context context, int position, String url) {
        holder.onBind(context, position, url);
    }
}
