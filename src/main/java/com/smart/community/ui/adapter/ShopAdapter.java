/*
 * Binds Shop entries into a list row showing a cover image, name, opening hours, address, feature
 * tags, a card discount, flag badges and the distance from the user. Rows are recycled, so each
 * part of convert either overwrites or clears what the row showed for an earlier shop: the image
 * is cleared, the tag containers are emptied, and the discount and distance are hidden or blanked.
 * The distance comes from the user's position stored in the UserData singleton and the shop's
 * coordinate strings, measured with the Baidu map DistanceUtil.
 */
package com.smart.community.ui.adapter;

import com.bumptech.glide.Glide;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Shop;
import com.smart.community.tools.ParamsTool;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;

public class ShopAdapter extends BaseQuickAdapter<Shop,BaseViewHolder> {



    public ShopAdapter() {
        super(R.layout.shop_item, null);
    }







    @Override
    protected void convert(BaseViewHolder helper, Shop shop) {

        // The cover URL gets a suffix from ParamsTool before ImagManager loads it into the row.
        if (shop.getShopMainCover() != null){

            ImageView imageView = (ImageView)helper.getView(R.id.store_iv);
            ImagManager.loadImg(mContext,ParamsTool.addSuffixCommonHouseItem(shop.getShopMainCover()),imageView);

        }else{
            // Clearing through Glide cancels any load still pending on this recycled ImageView and
            // removes the previous shop's image.
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.store_iv));
        }




        helper.setText(R.id.store_name_tv,shop.getShopName());

        // Reads as "营业时间 start-end", with the two opening times joined by a hyphen.
        helper.setText(R.id.store_time_tv,"营业时间 "+shop.getShopOpeningStart()+"-"+shop.getShopOpeningEnd());
        helper.setText(R.id.store_address_tv,shop.getShopAddress());




        LinearLayout storeAttrLl = (LinearLayout)helper.getView(R.id.store_attr_ll);
        // Emptied before each bind so feature tags from a recycled row's earlier shop do not pile
        // up.
        storeAttrLl.removeAllViews();
        if(shop.getFeatures() != null){
            for(int i=0;i<shop.getFeatures().length;i++){
                TextView textView = new TextView(mContext);


                textView.setText(shop.getFeatures()[i]);
                textView.setTextColor(ColorUtils.getColor(R.color.lifeStoreAttr));
                textView.setBackgroundResource(R.drawable.life_store_attr);
                textView.setTextSize(14);
                textView.setPadding(5, 0, 5, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 10, 0);

                storeAttrLl.addView(textView,layoutParams);

            }
        }




        // Only a discount strictly between 0 and 1 is shown, so 0.85 is displayed while 1, 0 or a
        // null value hide the label.
        if(shop.getCardDiscount() != null
                && shop.getCardDiscount().compareTo(BigDecimal.ONE) < 0
                && shop.getCardDiscount().compareTo(BigDecimal.ZERO) > 0){
            helper.setText(R.id.discount_tv,StringUtil.betterDiscountStr(shop.getCardDiscount()));
            helper.setVisible(R.id.discount_tv,true);
        }else{
            helper.setVisible(R.id.discount_tv,false);
        }



        LinearLayout flagLl = (LinearLayout)helper.getView(R.id.shop_flag_ll);
        // Cleared for the same reason as the feature container: recycled rows would otherwise keep
        // old badges.
        flagLl.removeAllViews();

        if(shop.getShopFlagList() != null && shop.getShopFlagList().length > 0){

            for(int i=0;i<shop.getShopFlagList().length;i++){
                // Flags that parseShopFlag maps to null get no badge, so the number of badges can
                // be smaller than the flag list.
                String flagStr = StringUtil.parseShopFlag(shop.getShopFlagList()[i]);
                if(flagStr != null){
                    TextView textView = new TextView(mContext);
                    // Each badge is a 15dp square with centred white text and no font padding.
                    textView.setWidth(SizeUtils.dp2px(15));
                    textView.setHeight(SizeUtils.dp2px(15));

                    textView.setText(flagStr);
                    textView.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                    textView.setBackgroundResource(R.drawable.life_store_hot);
                    textView.setTextSize(13);
                    textView.setPadding(0, 0, 0, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setIncludeFontPadding(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 0, 0, 0);
                    flagLl.addView(textView,layoutParams);
                }
            }



        }





        // Blanked first so a row whose shop or user has no position shows no stale distance.
        helper.setText(R.id.store_distance_tv,"");
        // A user latitude or longitude of exactly 0 is treated as no position, and both shop
        // coordinate strings must be non-empty.
        if(UserData.getInstance().getLatitude() != 0
                && UserData.getInstance().getLongitude() != 0
                && !TextUtils.isEmpty(shop.getLatitude())
                && !TextUtils.isEmpty(shop.getLongitude())){

            LatLng latLngCurrent = new LatLng(UserData.getInstance().getLatitude(), UserData.getInstance().getLongitude());


            double latitude = Double.parseDouble(shop.getLatitude());
            double longitude = Double.parseDouble(shop.getLongitude());




            LatLng latLngShop = new LatLng(latitude, longitude);



            double distance = DistanceUtil.getDistance(latLngCurrent,latLngShop);
            // Below 1000 m the distance is shown in whole metres, truncated, so 999.7 m reads
            // "距你999m".
            int distanceInt = (int)distance;
            if(distanceInt < 1000){
                helper.setText(R.id.store_distance_tv,"距你"+distanceInt+"m");
            }else{

                BigDecimal bg = new BigDecimal(distance/1000);
                // ROUND_UP rounds away from zero at one decimal, so 1234 m becomes 1.234 and then
                // "距你1.3km", and 1000 m reads "1.0km".
                double round = bg.setScale(1, BigDecimal.ROUND_UP).doubleValue();
                helper.setText(R.id.store_distance_tv,"距你"+round+"km");
            }



        }







    }




}
