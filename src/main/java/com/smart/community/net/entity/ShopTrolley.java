/*
 * Groups one shop's goods in the trolley with that shop's terms; Lombok supplies accessors.
 * Postage and parcelAmount are Integer amounts, the rates are BigDecimal, and any boxed field may
 * be null.
 */
package com.smart.community.net.entity;

import com.smart.community.net.itf.ShopInfoItf;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * One shop's goods in the trolley, with the shop terms that price them.
 */
@Data
public class ShopTrolley implements Serializable, ShopInfoItf {
    private Long shopId;
    private String shopName;
    private Integer postage;
    private Integer parcelAmount;
    private Integer rebateFlag;
    private BigDecimal rebateRate;
    private Integer balanceFlag;
    private BigDecimal balanceRate;
    private BigDecimal cardDiscount;
    private String cardDiscountCardBinPrefix;
    private List<Trolley> trolleyList;
}
