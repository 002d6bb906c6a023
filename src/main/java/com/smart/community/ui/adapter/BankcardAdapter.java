/*
 * Binds BankCardEntity items to bankcard_item rows through BaseQuickAdapter, which does the
 * inflation and view lookup. convert only fills the bank name, a formatted card number and a
 * card-type label.
 */
package com.smart.community.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.utils.HeliUtils;

/**
 * 银行卡列表
 */
public class BankcardAdapter extends BaseQuickAdapter<BankCardEntity, BaseViewHolder> {


    public BankcardAdapter() {
        super(R.layout.bankcard_item, null);
    }


    @Override
    protected void convert(BaseViewHolder helper, BankCardEntity item) {
        helper.setText(R.id.bankname_tv, item.getBankName());
        // The card number goes through HeliUtils.formatBankCardNo instead of being shown raw.
        helper.setText(R.id.acctno_tv, HeliUtils.formatBankCardNo(item.getBankCardNo()));
        int cardType = item.getCardType();

        // cardType 1 and 2 get fixed type labels; any other value shows a fallback label.
        switch (cardType) {
            case 1:
                helper.setText(R.id.accttype_tv, "借记卡");
                break;
            case 2:
                helper.setText(R.id.accttype_tv, "信用卡");
                break;
            default:
                helper.setText(R.id.accttype_tv, "未知");
                break;
        }

    }

}
