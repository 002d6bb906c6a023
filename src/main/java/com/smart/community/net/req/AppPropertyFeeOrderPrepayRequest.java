/*
 * Prepay request for a property fee order, carrying the order number, pay type, code and card
 * number.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class AppPropertyFeeOrderPrepayRequest {
    private String orderNo;

    private Integer payType;

    private String code;

    private String cardNo;
}
