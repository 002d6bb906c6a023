/*
 * Request for the prepayment details of a park-card fee order, holding a plate number, a
 * mini-program code, an order number and a pay type.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP的获取停车卡费用订单支付预支付信息请求参数
 */
@Data
public class AppParkCardOrderPrepayRequest {
    /**
     * 车牌号
     */
    private String cardNo;

    /**
     * 小程序code
     */
    private String code;

    /**
     * 支付单号
     */
    private String orderNo;

    private Integer payType;
}
