/*
 * Renders a mixed home feed of house listings and shops with BaseMultiItemQuickAdapter. convert
 * casts item.getData() to the entity that matches the item type. House rows show the first image,
 * a title with fallbacks, and a price built by listing type. Shop rows show a cover, name,
 * discount badge, and feature and flag chips rebuilt on each bind, plus the distance from the
 * user's stored location. Item types other than 1 and 2 get no binding.
 */
package com.smart.community.ui.adapter;

import com.bumptech.glide.Glide;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.Shop;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.entity.HomeMultiItemEntity;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeMultiItemEntity,BaseViewHolder> {

    public HomeAdapter(List<HomeMultiItemEntity> data) {
        super(data);
        // The type codes must match HomeMultiItemEntity.getItemType; convert assumes type 2 holds
        // a HouseResource and type 1 a Shop.
        addItemType(2, R.layout.house_resource_item);
        addItemType(1, R.layout.home_shop_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMultiItemEntity item) {
        switch (item.getItemType()){
            case 2:
                //房产
                HouseResource houseResource = (HouseResource) item.getData();
                // Clearing Glide and setting the default picture first means a recycled row shows
                // neither the previous house's image nor a late old load when this house has no
                // images.
                Glide.with(mContext).clear((ImageView) helper.getView(R.id.house_pic));
                helper.setImageResource(R.id.house_pic, R.mipmap.default_square);
                if(!TextUtils.isEmpty(houseResource.images)){
                    Gson gson = new Gson();
                    // images is parsed as a JSON array. Only its first entry is loaded, through
                    // ParamsTool.addSuffixHomeHouseItem, with the default square as placeholder.
                    List<String> imgList = gson.fromJson(houseResource.images, List.class);
                    if(imgList!=null && imgList.size()>0){
                        String url = imgList.get(0);
                        ImageView iv_icon = helper.getView(R.id.house_pic);
                        ImagManager.loadRoundImgPlaceholder(mContext, ParamsTool.addSuffixHomeHouseItem(url),iv_icon,R.mipmap.default_square,4);
                    }
                }
                // Title falls back to estateName and then to "--", so the text is always reset on
                // recycled rows.
                if (!TextUtils.isEmpty(houseResource.title)){
                    helper.setText(R.id.house_intro,houseResource.title);
                }else if(!TextUtils.isEmpty(houseResource.estateName)){
                    helper.setText(R.id.house_intro,houseResource.estateName);
                }else {
                    helper.setText(R.id.house_intro,"--");
                }
                switch (houseResource.type){
                    case 0:
                        //出售
                        float sellPrice = (float)houseResource.sellPrice/1000000;
                        DecimalFormat decimalFormat=new DecimalFormat("0.00");
                        String allPrice = "¥"+String.valueOf(decimalFormat.format(sellPrice)+"万");
                        helper.setText(R.id.house_price_all,allPrice);

                        String unitPrice = (float)houseResource.singlePrice/100+"元/m²";
                        helper.setText(R.id.house_price_unit,unitPrice);
                        helper.setText(R.id.house_type,"出售");
                        // setGone(id, true) shows a view and false makes it GONE. So in all three
                        // listing types only house_price_all stays visible, and house_price_unit
                        // is gone.
                        helper.setGone(R.id.house_price_all,true);
                        helper.setGone(R.id.house_price_unit,false);
                        break;
                    case 1:
                        //出租
                        float rentPrice = (float)houseResource.singlePrice/100;
                        String allRentPrice = "¥"+String.valueOf(rentPrice+"元/月");
                        helper.setText(R.id.house_price_all,allRentPrice);
                        helper.setText(R.id.house_type,"租赁");
                        helper.setGone(R.id.house_price_all,true);
                        helper.setGone(R.id.house_price_unit,false);
                        break;
                    case 2:
                        //新房
                        String newPrice = "¥"+(float)houseResource.singlePrice.intValue()/100+"元/m²";
                        helper.setText(R.id.house_price_all,newPrice);
                        helper.setText(R.id.house_type,"新房");
                        helper.setGone(R.id.house_price_all,true);
                        helper.setGone(R.id.house_price_unit,false);
                        break;
                    // Other type values leave the price and type labels as they were on the
                    // recycled view.
                    default:
                        break;
                }
                break;
            case 1:
                //商铺
                Shop shop = (Shop) item.getData();
                // Same reset as for houses, so a recycled row never keeps another shop's cover.
                Glide.with(mContext).clear((ImageView) helper.getView(R.id.iv));
                helper.setImageResource(R.id.iv, R.mipmap.default_square);
                // The cover loads only when RegexUtils accepts it as a URL; anything else keeps
                // the default picture.
                if(shop.getShopMainCover()!=null&&(RegexUtils.isURL(shop.getShopMainCover()))){
                    ImageView iconIv = helper.getView(R.id.iv);
                    ImagManager.loadRoundImgPlaceholder(mContext,ParamsTool.addSuffixHomeHouseItem(shop.getShopMainCover()), iconIv, R.mipmap.default_square,4);
                }
                helper.setText(R.id.name_tv,shop.getShopName());
                // The badge shows only for discounts strictly between 0 and 1, such as 0.85. Null,
                // 0, 1 or larger values hide it, and setVisible keeps its space.
                if(shop.getCardDiscount()!=null&&(shop.getCardDiscount().compareTo(BigDecimal.ONE)<0)&&shop.getCardDiscount().compareTo(BigDecimal.ZERO)>0){
                    helper.setText(R.id.discount_tv, StringUtil.betterDiscountStr(shop.getCardDiscount()));
                    helper.setVisible(R.id.discount_tv,true);
                }else {
                    helper.setVisible(R.id.discount_tv,false);
                }
                LinearLayout attrLayout = helper.getView(R.id.attr_ll);
                // Both chip containers are emptied before chips are added again; otherwise
                // recycled rows would pile up chips on every bind.
                attrLayout.removeAllViews();
                if(shop.getFeatures()!=null){
                    for (int i = 0; i < shop.getFeatures().length; i++) {
                        TextView textView = new TextView(mContext);
                        textView.setText(shop.getFeatures()[i]);
                        textView.setTextColor(mContext.getResources().getColor(R.color.lifeStoreAttr));
                        textView.setBackgroundResource(R.drawable.life_store_attr);
                        textView.setTextSize(14);
                        textView.setPadding(5,0,5,0);
                        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0,0,10,0);
                        attrLayout.addView(textView,params);
                    }
                }
                LinearLayout flagLayout = helper.getView(R.id.flag_ll);
                flagLayout.removeAllViews();
                if(shop.getShopFlagList()!=null&&shop.getShopFlagList().length>0){
                    for (int i = 0; i < shop.getShopFlagList().length; i++) {
                        // Flags for which parseShopFlag returns null are skipped. Each shown flag
                        // is a centered 15 dp square with font padding off, while margins and
                        // padding here are raw pixels.
                        String flag=StringUtil.parseShopFlag(shop.getShopFlagList()[i]);
                        if(flag!=null){
                            TextView textView = new TextView(mContext);
                            textView.setWidth(SizeUtils.dp2px(15));
                            textView.setHeight(SizeUtils.dp2px(15));
                            textView.setText(flag);
                            textView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            textView.setBackgroundResource(R.drawable.life_store_hot);
                            textView.setTextSize(13);
                            textView.setPadding(0,0,0,0);
                            textView.setGravity(Gravity.CENTER);
                            textView.setIncludeFontPadding(false);
                            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(5,0,0,0);
                            flagLayout.addView(textView,params);
                        }
                    }
                }

                // Reset first, so a row without usable coordinates shows no distance rather than
                // the previous shop's.
                helper.setText(R.id.distance_tv, "");
                // A latitude or longitude of exactly 0 in UserData counts as no location. Shop
                // coordinates are strings and must parse as doubles.
                if(UserData.getInstance().getLatitude()!=0&&UserData.getInstance().getLongitude()!=0&&!TextUtils.isEmpty(shop.getLatitude()) && !TextUtils.isEmpty(shop.getLongitude())){
                    LatLng mainLatLng=new LatLng(UserData.getInstance().getLatitude(),UserData.getInstance().getLongitude());
                    LatLng otherLatLng=new LatLng(Double.parseDouble(shop.getLatitude()),Double.parseDouble(shop.getLongitude()));
                    double distance = DistanceUtil.getDistance(mainLatLng,otherLatLng );
                    // DistanceUtil returns metres. Below 1000 after truncation, the distance shows
                    // as whole metres: 532.8 gives "距你532m".
                    if((int)distance<1000){
                        helper.setText(R.id.distance_tv, "距你" + (int)distance + "m");
                    }
                    else{
                        // Otherwise the distance shows in kilometres, rounded up to one decimal:
                        // 1234 m gives 1.234 and then "距你1.3km", while 2000 m gives "距你2.0km".
                        BigDecimal bigDecimal=new BigDecimal(distance / 1000);
                        helper.setText(R.id.distance_tv, "距你" + bigDecimal.setScale(1, BigDecimal.ROUND_UP).doubleValue() + "km");
                    }
                }
                break;
        }

    }


}
