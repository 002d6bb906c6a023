/*
 * Binds goods plate names into chips whose background and text colour follow each plate's check
 * flag.
 */
package com.smart.community.ui.adapter;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.Plate;

public class ShopPlateAdapter extends BaseQuickAdapter<Plate,BaseViewHolder> {


    public ShopPlateAdapter() {
        super(R.layout.shop_plate_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Plate plate) {
        helper.setText(R.id.name_tv,plate.getGoodsPlateName());

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // other state's look.
        if(plate.check.get()){
            helper.setBackgroundRes(R.id.item_rl,R.drawable.plate_item_selected_bg);
            helper.setTextColor(R.id.name_tv, ColorUtils.getColor(R.color.colorWhite));
        }else{
            helper.setBackgroundRes(R.id.item_rl,R.drawable.plate_item_unselected_bg);
            helper.setTextColor(R.id.name_tv, ColorUtils.getColor(R.color.colorBlack));
        }
    }
}
