/*
 * Lombok supplies accessors. Prices and discounts are BigDecimal, so money arithmetic avoids
 * binary rounding, and the flags are Integer codes that may be null. A discount is a percentage of
 * the full price. Example: a full price of 200 with discount 95 comes to 190.
 */
package com.smart.community.net.entity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 园区参数. Discounts are percentages of the full price (100 means no discount). The park-card
 * price fields mirror the property-fee ones; ParkCardPrepayUtils reads them.
 */
@Data
public class EstateParam {

    private Long estateId;

    private String roomSize;

    private Integer punishStatus;

    private Integer overduePunishType;

    private Integer overdueStatus;

    private Integer unpaidStatus;

    private Integer parkCardEnable;

    private Integer propertyFeeEnable;

    private Integer propertyFeePayType;

    private Integer releasePass;

    private BigDecimal propertyFeeUnitPrice;

    private BigDecimal propertyFeeDiscountM1;

    private BigDecimal propertyFeeDiscountM4;

    private BigDecimal propertyFeeDiscountM8;

    private BigDecimal propertyFeeDiscountM12;

    private BigDecimal parkCardUnitPrice;

    private BigDecimal parkCardDiscountM1;

    private BigDecimal parkCardDiscountM4;

    private BigDecimal parkCardDiscountM8;

    private BigDecimal parkCardDiscountM12;
}
