/*
 * Binds a HouseResource to one house_item row: a cover taken from the first URL in a JSON image
 * array, a name, a deal-type tag, up to three feature labels, a price line, a size and room
 * summary, and a status overlay. Most fields are either set or hidden on each bind, so a recycled
 * row shows the current listing's state.
 */
package com.smart.community.ui.adapter;

import com.bumptech.glide.Glide;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.tools.ParamsTool;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 房源信息适配器
 */
public class HouseAdapter extends BaseQuickAdapter<HouseResource, BaseViewHolder> {
    public HouseAdapter() {
        super(R.layout.house_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, HouseResource item) {
        // Cancels any pending load and clears the recycled view first, so a listing without images
        // does not show the previous row's picture.
        Glide.with(mContext).clear((ImageView) helper.getView(R.id.house_pic));
        if (!TextUtils.isEmpty(item.images)) {
            // images holds a JSON array of URLs. Only the first entry, with the common list-item
            // suffix added, becomes the cover.
            List list = new Gson().fromJson(item.images, List.class);

            if (list != null) {
                if (list.size() > 0) {
                    String url = (String) list.get(0);
                    String suffixUrl = ParamsTool.addSuffixCommonHouseItem(url);
                    ImageView houseImg = helper.getView(R.id.house_pic);
                    ImagManager.loadImg(mContext, suffixUrl, houseImg);
                }
            }
        }

        // The name falls back from title to estateName, and then to "--".
        if (!TextUtils.isEmpty(item.title)) {
            helper.setText(R.id.house_name, item.title);
        } else if (!TextUtils.isEmpty(item.estateName)) {
            helper.setText(R.id.house_name, item.estateName);
        } else {
            helper.setText(R.id.house_name, "--");
        }

        if (item.type != null) {
            if (item.type == 0) {
                helper.setText(R.id.house_type, "出售");
            } else if (item.type == 1) {
                helper.setText(R.id.house_type, "租赁");
            } else if (item.type == 2) {
                helper.setText(R.id.house_type, "新房");
            }
        } else {
            // setGone with false sets the type tag to GONE when type is null.
            helper.setGone(R.id.house_type, false);
        }

        if (!TextUtils.isEmpty(item.feature)) {
            // feature is a comma-separated list. For "a,b" the first two labels are shown and the
            // third is hidden, and any entries past the third are dropped.
            String[] featureArray = item.feature.split(",");
            int len = featureArray.length;

            if (len > 0) {
                helper.setVisible(R.id.house_label1, true);
                helper.setText(R.id.house_label1, featureArray[0]);

                if (len > 1) {
                    helper.setVisible(R.id.house_label2, true);
                    helper.setText(R.id.house_label2, featureArray[1]);

                    if (len > 2) {
                        helper.setVisible(R.id.house_label3, true);
                        helper.setText(R.id.house_label3, featureArray[2]);
                    } else {
                        helper.setVisible(R.id.house_label3, false);
                    }

                } else {
                    helper.setVisible(R.id.house_label2, false);
                    helper.setVisible(R.id.house_label3, false);
                }

            } else {
                helper.setVisible(R.id.house_label1, false);
                helper.setVisible(R.id.house_label2, false);
                helper.setVisible(R.id.house_label3, false);
            }

        } else {
            helper.setVisible(R.id.house_label1, false);
            helper.setVisible(R.id.house_label2, false);
            helper.setVisible(R.id.house_label3, false);
        }

        // When positive, singlePrice is divided by 100 and takes priority over sellPrice. For
        // example, 250000 shows 2500.0元/月 for rentals (type 1) and 2500.0元/m² otherwise.
        if (item.singlePrice != null && item.singlePrice > 0) {
            if (item.type != null && item.type == 1) {
                helper.setText(R.id.house_time, String.valueOf((item.singlePrice) / 100f + "元/月"));
            } else {
                helper.setText(R.id.house_time, String.valueOf((item.singlePrice) / 100f + "元/m²"));
            }

            helper.setVisible(R.id.house_time, true);
        } else if (item.sellPrice != null && item.sellPrice > 0) {
            // sellPrice is divided by 1,000,000 and formatted to two decimals with the 万 unit, so
            // 123456789 gives 123.46万.
            float sellPrice = (float) (item.sellPrice / 1000000.00f);
            helper.setText(R.id.house_time, new DecimalFormat("0.00").format(sellPrice) + "万");
            helper.setVisible(R.id.house_time, true);
        } else {
            helper.setVisible(R.id.house_time, false);
        }

        // Parts are appended only when present. Three bedrooms, two halls and one toilet with no
        // acreage give 3室2厅1卫, and an empty string hides the view.
        String houseStruct = "";
        if (item.acreage != null && item.acreage > 0) {
            houseStruct += item.acreage + "m² ";
        }

        if (item.bedroomCounts != null) {
            houseStruct += item.bedroomCounts + "室";
        }

        if (item.hallCounts != null) {
            houseStruct += item.hallCounts + "厅";
        }

        if (item.toiletCounts != null) {
            houseStruct += item.toiletCounts + "卫";
        }

        if (!TextUtils.isEmpty(houseStruct)) {
            helper.setText(R.id.house_address, houseStruct);
            helper.setVisible(R.id.house_address, true);
        } else {
            helper.setVisible(R.id.house_address, false);
        }

        // Status 0 shows the status icon and the mask overlay. Any other status removes both with
        // GONE.
        if (item.status == 0) {
            helper.setGone(R.id.house_status_iv, true);

            helper.setGone(R.id.mask_v, true);
        } else {
            helper.setGone(R.id.house_status_iv, false);

            helper.setGone(R.id.mask_v, false);
        }
    }
}
