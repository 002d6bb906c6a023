/*
 * Payment-success request holding an order number plus primitive int order type and state, which
 * stay 0 when unset.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * APP支付成功
 */
@Data
public class AppPayOkRequest {

    private String orderNo;

    /**
     * 订单类型
     */
    private int orderNoType;

    /**
     * 订单状态
     */
    private int state;

}
