/*
 * The primitive goodsId, count and trolleyId default to 0 when unset; Lombok supplies accessors.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * One goods line of CreateOrderReq.
 */
@Data
public class OrderCreateItem implements Serializable {
    private long goodsId;
    private int count;
    private String[] spec;
    private long trolleyId;
    private String remark;
}
