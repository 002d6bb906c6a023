/*
 * Public fields for binding a mobile number to a WeChat login.
 */
package com.smart.community.net.req;

/**
 * 微信绑定 手机号
 */
public class WXBindReq {
    public String  authCode;
    public String openId;
    public String mobile;
}
