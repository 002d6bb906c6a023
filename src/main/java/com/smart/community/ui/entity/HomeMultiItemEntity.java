/*
 * Wraps shops and house resources in one item type for a multi-type list adapter. Each factory
 * method tags every wrapped element with its type constant. getItemType returns that tag so the
 * adapter can pick a layout, and getData returns the untyped payload for the caller to cast to the
 * matching class.
 */
package com.smart.community.ui.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.Shop;

import java.util.ArrayList;
import java.util.List;

public class HomeMultiItemEntity implements MultiItemEntity {

    public static final int TYPE_SHOP = 1;
    public static final int TYPE_HOUSE = 2;

    /**
     * Defaults to the shop type, so an item built without setItemType reports itself as a shop.
     */
    private int itemType = TYPE_SHOP;

    private Object data;

    /**
     * Returns an empty list for null input and never returns null; output order matches input
     * order.
     */
    public static List<HomeMultiItemEntity> houseToList(List<HouseResource> data) {
        List<HomeMultiItemEntity> list =new ArrayList<>();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                HomeMultiItemEntity item = new HomeMultiItemEntity();
                item.data = data.get(i);
                item.itemType = TYPE_HOUSE;
                list.add(item);
            }
        }
        return list;
    }

    public static List<HomeMultiItemEntity> shopToList(List<Shop> data) {
        List<HomeMultiItemEntity> list =new ArrayList<>();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                HomeMultiItemEntity item = new HomeMultiItemEntity();
                item.data = data.get(i);
                item.itemType = TYPE_SHOP;
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
