/*
 * Deprecated Lombok bean that pairs an order number with the SMS code confirming its payment.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * <p>参数<p/>
 */
@Data
@Deprecated
public class PayConfirmRequest {

    private String bizOrderNo;              //订单号
    private String smscode;                 //短信验证码

}
