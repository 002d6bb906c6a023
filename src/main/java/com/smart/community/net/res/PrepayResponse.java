/*
 * Holds a prepayment reply: pay type, total amount, receiver, summary, mini-program pay data and
 * two identifiers, with Lombok @Data generating the accessors.
 */
package com.smart.community.net.res;

import com.smart.community.net.itf.PayInfoItf;

import java.math.BigDecimal;

import lombok.Data;

/**
 * description: 预支付
 */
@Data
public class PrepayResponse implements PayInfoItf {

    /**
     * 支付类型
     */
    private Integer payType;

    /**
     * 支付总金额
     **/
    private BigDecimal totalAmt;

    /**
     * 收款人
     **/
    private String receiver;

    /**
     * 摘要
     **/
    private String briefInfo;

    /**
     * 微信小程序支付数据
     **/
    private PayInfos miniWxPayInfo;

    /**
     * 第三方唯一标识
     **/
    private String bizUserId;

    /**
     * 商户订单号
     **/
    private String bizOrderNo;


    /**
     * PayInfoItf's unique order number is simply the bizOrderNo field, null until it is set.
     */
    @Override
    public String getUniqueBizOrderNo() {
        return this.bizOrderNo;
    }

    /**
     * The interface's unique user id maps straight to bizUserId.
     */
    @Override
    public String getUniqueBizUserId() {
        return this.bizUserId;
    }
}
