/*
 * Lombok supplies accessors. Opening hours come as two strings and the phone numbers as phoneList.
 * Latitude and longitude are strings that must be parsed before any distance arithmetic. opening
 * is a primitive flag, false by default.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 店铺. latitude and longitude are decimal strings.
 */
@Data
public class Shop implements Serializable {
    private Long id;
    private String shopName;
    private String shopAddress;
    private String shopMainCover;
    private String shopOpeningStart;
    private String shopOpeningEnd;
    private String shopPhone;
    private List<ShopPhoneItem> phoneList;
    private String shopWechat;
    private String shopWechatPic;
    private String latitude;
    private String longitude;
    private BigDecimal cardDiscount;
    private String cardDiscountCardBinPrefix;
    private String[] features;
    private String[] shopFlagList;
    private List<Plate> plates;
    private List<Group> groups;
    private boolean opening;
}
