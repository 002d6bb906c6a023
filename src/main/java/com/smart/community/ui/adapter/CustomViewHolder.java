/*
 * Creates the full-size image view for a banner page and fills it from each bound item, picking
 * the image source by the item's runtime type. createView must run before onBind, because onBind
 * writes into the ImageView that createView stores. onBind always targets the most recently
 * created view.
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

public class CustomViewHolder implements BannerViewHolder<Object> {

    private ImageView mImageView;
    /**
     * -1 means no placeholder; only the int constructor sets a real value.
     */
    private int plcaeHolderResId = -1;

    public CustomViewHolder(){

    }

    public CustomViewHolder(int resid){
        plcaeHolderResId = resid;
    }

    @Override
    public View createView(Context context) {
        // Kept in a field because onBind receives the item but not the view.
        mImageView = new ImageView(context);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // 设置控件宽高
        mImageView.setLayoutParams(lp);
        // CENTER_CROP fills the banner area and crops any overflow while keeping the aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, Object obj) {
        // Clears any listener set on this view earlier.
        mImageView.setOnClickListener(null);
        // Ad content, String URLs and Unit images each get their own ParamsTool suffix before
        // loading. String items use the placeholder only when one was given.
        if(obj instanceof  Ad){
            Ad data = (Ad) obj;
            String url = ParamsTool.addSuffixBannerAd(data.content);
            ImagManager.loadImg(context, url, mImageView);

        }else if(obj instanceof  String){
            String url = ParamsTool.addSuffixBannerDetail((String)obj);
            if(plcaeHolderResId != -1){
                ImagManager.loadImg(context, url, mImageView, plcaeHolderResId);
            }else{
                ImagManager.loadImg(context, url, mImageView);
            }
        }else if(obj instanceof Unit){
            Unit data = (Unit) obj;
            String image = data.image;
            String url = ParamsTool.addSuffixHouseLayout(image);
            // Unit items always use the four-argument call, passing the placeholder field as it
            // is.
            ImagManager.loadImg(context, url , mImageView, plcaeHolderResId);
        }else{
            // Any other item is cast to Integer and passed as an int to ImagManager.loadImg.
            // Banner data may therefore hold only Ad, String, Unit or Integer items; anything else
            // throws ClassCastException here.
            ImagManager.loadImg(context, ((Integer)obj).intValue(), mImageView);
        }

    }


}
