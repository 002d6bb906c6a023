/*
 * Lombok bean holding signed payment parameters (app id, timestamp, nonce, package, sign type,
 * signature) plus the amount, receiver and brief info.
 */
package com.smart.community.net.res;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PayInfos {
    private String appId;
    private String timeStamp;
    private String nonceStr;
    /**
     * Lombok generates getPackAge and setPackAge from this field name.
     */
    private String packAge;
    private String signType;
    private String paySign;

    private BigDecimal totalAmt;
    private String receiver;
    private String briefInfo;
}
