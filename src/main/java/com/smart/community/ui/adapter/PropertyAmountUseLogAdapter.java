/*
 * Fills each property_amount_use_log_item row from a PropertyAmountUseLog through
 * BaseQuickAdapter's convert callback, starting with no data.
 */
package com.smart.community.ui.adapter;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.PropertyAmountUseLog;
import com.smart.community.utils.StringUtil;

public class PropertyAmountUseLogAdapter extends BaseQuickAdapter<PropertyAmountUseLog, BaseViewHolder> {
    public PropertyAmountUseLogAdapter() {
        super(R.layout.property_amount_use_log_item,null);
    }


    @Override
    protected void convert(BaseViewHolder holder, PropertyAmountUseLog item) {

        // roomPosition and roomNumber are joined with no separator inside the parentheses, so
        // position "A" and number "101" give "(A101)".
        holder.setText(R.id.type,"物业费抵扣("+item.getRoomPosition()+item.getRoomNumber()+")");
        holder.setText(R.id.order,!StringUtils.isTrimEmpty(item.getOrderNo())?"订单："+item.getOrderNo():"订单：");
        // The amount reaches StringUtil.priceF2YStr as its intValue; createTime below is formatted
        // with the yyyy-MM-dd HH:mm:ss pattern.
        holder.setText(R.id.money, StringUtil.priceF2YStr(item.getAmt().intValue()));
        holder.setText(R.id.time, TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getCreateTime()));

    }
}
