package com.smart.community.net.req;

/**
 * All fields are strings, so page and limit carry numbers as text such as "20".
 */
public class SearchEstateReq {

    /**
     * 级联 编号 ‘，’分割
     */
    public String cityCodes;

    /**
     * 市编号
     */
    public String areaCodes;

    /**
     * 省编号
     */
    public String provinceCode;

    /**
     * 小区名称
     */
    public String keyword;

    /**
     * page
     */
    public String page;

    /**
     * limit
     */
    public String limit;

}
