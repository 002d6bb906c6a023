package com.smart.community.net.entity;

public class AuthCodeForm {

    public String mobile; //手机号码
    /**
     * Integer, so it may be null; only 1 and 2 are listed.
     */
    public Integer type; //发送类型：1修改密码 2修改支付密码
}
