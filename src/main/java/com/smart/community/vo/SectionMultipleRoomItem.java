/*
 * Entry for a sectioned, multi-type list: either a header row carrying a title, or a row wrapping
 * a HouseHolderInfo tagged as room detail or estate.
 */
package com.smart.community.vo;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.entity.SectionMultiEntity;
import com.smart.community.entity.HouseHolderInfo;

public class SectionMultipleRoomItem extends SectionMultiEntity<HouseHolderInfo> implements MultiItemEntity {

    private HouseHolderInfo info;

    /**
     * ItemTYpe
     * 1.房间详情
     * 2.小区
     */
    private int itemType;

    public static final int TYPE_ROOMDETAIL = 1;
    public static final int TYPE_ESTATE = 2;


    /**
     * Header rows leave info null and itemType 0, which matches neither type constant.
     */
    public SectionMultipleRoomItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * itemType is stored as given, without checking that it is TYPE_ROOMDETAIL or TYPE_ESTATE.
     */
    public SectionMultipleRoomItem(int itemType, HouseHolderInfo info) {
        super(info);
        this.info = info;
        this.itemType = itemType;
    }

    public HouseHolderInfo getInfo() {
        return info;
    }

    public void setInfo(HouseHolderInfo info) {
        this.info = info;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
