/*
 * Lombok-generated getters and setters carry the result of a payment application.
 * MallPrepayOrderResponse reads bizOrderNo and bizUserId from this object to get its unique order
 * and user keys.
 */
package com.smart.community.net.res;

import lombok.Data;

@Data
public class ConsumeApplyResponse {
    private String payStatus;
    private String payFailMessage; //支付失败时的提示信息
    private String bizUserId;

    /**
     * 商户端支付单号
     */
    private String orderNo;

    /**
     * 商户端业务订单号
     */
    private String bizOrderNo;

    /**
     * 支付渠道流水号
     */
    private String reqPayInterfaceNo;

    private String payInterfaceOutTradeNo;

    /**
     * 交易流水号
     */
    private String tradeNo;

    private String payCode;

    private String extendInfo;
    private String payInfo;
    private Long validateType;
}
