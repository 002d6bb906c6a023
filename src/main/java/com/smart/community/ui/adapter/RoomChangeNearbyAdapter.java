/*
 * Binds a single-type list of Estate rows into the same item layout used for type 2 rows in
 * RoomChangeAdapter, with no data at construction. Each row shows the name and region fields, plus
 * a selected label when RoomsData reports that estate as the current one.
 */
package com.smart.community.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;

/**
 * 附近的小区列表适配器
 */

public class RoomChangeNearbyAdapter  extends BaseQuickAdapter<Estate, BaseViewHolder> {

    public RoomChangeNearbyAdapter() {
        super(R.layout.room_other_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Estate estate) {
        helper.setText(R.id.village_name, estate.getEstateName());
        helper.setText(R.id.province, estate.province);
        helper.setText(R.id.city, estate.city);
        helper.setText(R.id.region, estate.area);
        if (RoomsData.getInstance().isCurrent(estate)) {
            helper.setGone(R.id.selected_label, true);
        } else {
            helper.setGone(R.id.selected_label, false);
        }

    }
}
