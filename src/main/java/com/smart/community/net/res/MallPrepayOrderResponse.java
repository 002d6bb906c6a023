/*
 * Lombok bean that wraps a prepaid mall order: the nested payment application, pay type, amount,
 * receiver, brief info and a PayInfos. Through PayInfoItf it exposes the nested business order
 * number and user id.
 */
package com.smart.community.net.res;

import com.smart.community.net.itf.PayInfoItf;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MallPrepayOrderResponse implements PayInfoItf {
    private ConsumeApplyResponse consumeApplyResponse;
    private Integer payType;
    private BigDecimal totalAmt;
    private String receiver;
    private String briefInfo;
    private PayInfos miniWxPayInfo;
    @Override
    public String getUniqueBizOrderNo() {
        // Delegates to the nested response, so this fails with NullPointerException while
        // consumeApplyResponse is null.
        return consumeApplyResponse.getBizOrderNo();
    }

    @Override
    public String getUniqueBizUserId() {
        return consumeApplyResponse.getBizUserId();
    }
}
