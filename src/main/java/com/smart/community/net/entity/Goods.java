/*
 * Carries one goods item as a serializable bean: cover and image lists, group and shop ids, sold
 * and view counters, location strings, postage and rebate or balance settings. It also holds its
 * spec definitions and the concrete spec combinations. Lombok's @Data on the class generates the
 * getters, setters, equals, hashCode and toString, so none are written by hand.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Goods implements Serializable {
    private long createAt;
    private String goodsCover;
    /**
     * Declared as ArrayList rather than List, so generated setters accept only ArrayList
     * instances.
     */
    private ArrayList<String> goodsCoversList;
    private long goodsGroupId;
    private String goodsGroupName;
    private int goodsGroupSort;
    private ArrayList<String> goodsImagesList;
    private String goodsName;
    private String goodsPriceRange;
    private long goodsSoldCount;
    private int goodsStatus;
    private long goodsViewCount;
    private int hotFlag;
    private long id;
    private String latitude;
    private String longitude;
    private long shopId;
    private int sortValue;
    private String[] goodsFeaturesList;
    private Integer specFlag;
    /**
     * specConfig holds GoodsSpec entries naming each spec dimension and its options, while specs
     * holds GoodsSpecGroup entries carrying per-combination price and stock.
     */
    private List<GoodsSpec> specConfig;
    private List<GoodsSpecGroup> specs;
    private Integer backAmount;
    private Integer specialFlag;
    private List<String> specialPrice;
    private Integer parcelAmount;
    private Integer postage;
    private Integer goodsPurchaseCount;
    private Integer rebateFlag;
    private BigDecimal rebateRate;
    private Integer balanceFlag;
    private BigDecimal balanceRate;
}
