/*
 * Lombok bean for the SMS-code step of an agreement payment. It sends the user id, the order
 * number, the trade number, the verification code and the caller's IP together in one request.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * <p>协议支付短信验证请求参数<p/>
 */
@Data
public class PayByBackSMSRequest {
    private static final long serialVersionUID = -6177684914186267800L;


    /**
     * 用户ID
     */
    private String bizUserId;

    /**
     * 订单号
     */
    private String bizOrderNo;

    /**
     * 交易流水号【重要】
     */
    private String tradeNo;

    /**
     * 验证码
     */
    private String verificationCode;

    /**
     * 用户的IP
     */
    private String consumerIp;

}
