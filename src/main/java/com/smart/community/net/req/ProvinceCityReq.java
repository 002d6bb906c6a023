package com.smart.community.net.req;

//省市区地域管理req
public class ProvinceCityReq {

    /**
     * 上级Id
     */
    public String parentId;

    /**
     * page
     */
    public String page;

    /**
     * limit
     */
    public String limit;

}
