/*
 * Plain serializable holder for one goods group of a shop: its name, sort value, creation time and
 * nested goods list, plus an observable check flag that data-bound views can watch and toggle.
 */
package com.smart.community.net.entity;

import android.databinding.ObservableBoolean;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable{
    /**
     * Starts unchecked. Because it is an ObservableBoolean, calling set() notifies bound views. It
     * is left out of toString.
     */
    public ObservableBoolean check =new ObservableBoolean(false);
    private long createAt;
    private String goodsGroupName;
    private int goodsGroupSort;
    /**
     * Stays null until set, and the setter keeps the caller's list reference instead of copying
     * it.
     */
    private List<Goods> goodsList;
    private long id;
    private long shopId;

    @Override
    public String toString() {
        // String concatenation prints a null name or a null list as the text null instead of
        // throwing.
        return "Group{" +
                "createAt=" + createAt +
                ", goodsGroupName='" + goodsGroupName + '\'' +
                ", goodsGroupSort=" + goodsGroupSort +
                ", goodsList=" + goodsList +
                ", id=" + id +
                ", shopId=" + shopId +
                '}';
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getGoodsGroupName() {
        return goodsGroupName;
    }

    public void setGoodsGroupName(String goodsGroupName) {
        this.goodsGroupName = goodsGroupName;
    }

    public int getGoodsGroupSort() {
        return goodsGroupSort;
    }

    public void setGoodsGroupSort(int goodsGroupSort) {
        this.goodsGroupSort = goodsGroupSort;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }
}
