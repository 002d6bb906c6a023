/*
 * Fills each property_amount_log_item row from a PropertyAmountLog through BaseQuickAdapter, which
 * calls convert for each item it binds; the adapter starts with no data.
 */
package com.smart.community.ui.adapter;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.PropertyAmountLog;
import com.smart.community.utils.StringUtil;

public class PropertyAmountLogAdapter extends BaseQuickAdapter<PropertyAmountLog, BaseViewHolder> {
    public PropertyAmountLogAdapter() {
        super(R.layout.property_amount_log_item,null);
    }


    @Override
    protected void convert(BaseViewHolder holder, PropertyAmountLog item) {

        // A refundFlag of 0 picks the plain label; any other value picks the refunded label.
        holder.setText(R.id.type,item.getRefundFlag()==0?"购物返物业金":"购物返物业金(已退款)");
        // A null, empty or whitespace-only order number leaves only the prefix.
        holder.setText(R.id.order,!StringUtils.isTrimEmpty(item.getOrderNo())?"订单："+item.getOrderNo():"订单：");
        holder.setText(R.id.money, StringUtil.priceF2YStr(item.getPropertyAmount().intValue()));
        holder.setText(R.id.time, TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getCreateTime()));

    }
}
