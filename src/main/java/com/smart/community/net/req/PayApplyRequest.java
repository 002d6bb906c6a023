/*
 * Deprecated Lombok bean that carries an agreement id, order number, order type and estateID for a
 * payment request.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * <p>参数<p/>
 */
@Data
@Deprecated
public class PayApplyRequest {

    private String agreeid;             //协议
    private String bizOrderNo;          //订单号
    private String bizOrderType;        //订单类型
    private Long estateID;              //监管银行

}
