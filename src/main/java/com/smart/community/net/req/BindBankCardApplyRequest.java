/*
 * Applies to bind a bank card, sending the card number with the holder's phone, name and identity
 * number; Lombok generates the accessors.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class BindBankCardApplyRequest {
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 电话
     */
    private String phone;
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String identityNo;
}
