/*
 * Bank card binding request that pairs the tranceNum serial number and a verification code with
 * the phone and card number; Lombok supplies the accessors.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class BindBankCardRequest {
    /**
     * 流水号
     */
    private String tranceNum;
    /**
     * 电话
     */
    private String phone;
    /**
     * 验证码
     */
    private String verificationCode;
    /**
     * 卡号
     */
    private String cardNo;
}
