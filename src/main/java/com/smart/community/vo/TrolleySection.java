/*
 * Row of a sectioned shopping-cart list, either a shop header or one Trolley item, each linked to
 * its ShopTrolley and carrying selection and end-of-group flags.
 */
package com.smart.community.vo;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.entity.Trolley;

/**
 * 购物车实体类
 */
public class TrolleySection extends SectionEntity<Trolley> {
    private boolean selectedFlag;
    /**
     * Both flags start false and change only through their setters, so callers must set them after
     * building the rows.
     */
    private boolean endFlag;
    private ShopTrolley shopTrolley;
    /**
     * Header constructor; the row carries a title and shop but no Trolley.
     */
    public TrolleySection( boolean isHeader, String header,  ShopTrolley shopTrolley) {
        super(isHeader,  header);
        this.shopTrolley = shopTrolley;
    }
    public TrolleySection( Trolley t , ShopTrolley shopTrolley){
        super(t);
        this.shopTrolley = shopTrolley;
    }

    public boolean isEndFlag() {
        return endFlag;
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public boolean isSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public ShopTrolley getShopTrolley() {
        return shopTrolley;
    }

}
