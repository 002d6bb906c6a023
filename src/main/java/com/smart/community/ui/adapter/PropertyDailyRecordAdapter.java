/*
 * Shows each PropertyDailyRecordEntity as one property_daily_record_item row whose only filled
 * view is title_tv, set from the entity's title; the adapter starts with no data.
 */
package com.smart.community.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.PropertyDailyRecordEntity;

public class PropertyDailyRecordAdapter extends BaseQuickAdapter<PropertyDailyRecordEntity, BaseViewHolder> {
    public PropertyDailyRecordAdapter() {
        super(R.layout.property_daily_record_item,null);
    }


    @Override
    protected void convert(BaseViewHolder holder, PropertyDailyRecordEntity item) {
        holder.setText(R.id.title_tv,item.getTitle());
    }
}
