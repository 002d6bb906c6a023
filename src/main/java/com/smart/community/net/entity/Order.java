/*
 * Lombok supplies accessors. The money fields are Integer amounts in fen, so 1990 reads as 19.90
 * yuan. The flag fields are Integer codes and may be null, while createAt and payAt are primitive
 * longs. orderItems holds the goods lines.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 订单. Amounts are in fen; price already includes the postage. Times are epoch milliseconds,
 * 0 when not reached yet.
 */
@Data
public class Order implements Serializable {
    private String orderNo;
    private Integer orderStatus;
    private Long shopId;
    private String shopName;
    private Integer price;
    private Integer postage;
    private Integer postageFlag;
    private Integer rebateFlag;
    private Integer balanceFlag;
    private Integer propertyMoney;
    private long createAt;
    private long payAt;
    private String autoCloseTimeStr;
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    private String remark;
    private String expressName;
    private String expressNo;
    private List<OrderItem> orderItems;
}
