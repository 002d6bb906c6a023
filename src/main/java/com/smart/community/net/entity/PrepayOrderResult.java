/*
 * Deprecated serializable holder for a prepayment result, made of a pay type, a
 * WxPayAppOrderResult, two strings and a balance flag, each read and written through plain getters
 * and setters.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

/**
 * 预支付结果信息
 */
@Deprecated
public class PrepayOrderResult implements Serializable {

    /**
     * payType and balancepayFlag are boxed, so they stay null when absent instead of taking a
     * primitive default.
     */
    private Integer payType;

    private WxPayAppOrderResult wxpay;

    private Boolean balancepayFlag;

    /**
     * The class does not check which payload field is filled against payType, so callers must
     * choose by payType themselves.
     */
    private String alipay;
    private String msPayCloudPaymentTn;

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public WxPayAppOrderResult getWxpay() {
        return wxpay;
    }

    public void setWxpay(WxPayAppOrderResult wxpay) {
        this.wxpay = wxpay;
    }

    public Boolean getBalancepayFlag() {
        return balancepayFlag;
    }

    public void setBalancepayFlag(Boolean balancepayFlag) {
        this.balancepayFlag = balancepayFlag;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getMsPayCloudPaymentTn() {
        return msPayCloudPaymentTn;
    }

    public void setMsPayCloudPaymentTn(String msPayCloudPaymentTn) {
        this.msPayCloudPaymentTn = msPayCloudPaymentTn;
    }
}
