/*
 * Payment application request carrying the amount as a Long, the card number, a verification code,
 * the pay type and the payee business user id, with Lombok accessors.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class ConsumeApplyPayRequest {
    /**
     * 金额
     */
    private Long amount;
    /**
     * 银行卡号
     */
    private String cardNo;
    /**
     * 验证码
     */
    private String code;
    /**
     * 支付类型
     */
    private Integer payType;
    /**
     * 收款USERID
     */
    private String payeeBizUserId;
}
