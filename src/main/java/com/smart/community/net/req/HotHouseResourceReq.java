/*
 * Query parameters for hot house resources, where every field, including the paging, sort, estate
 * and subDay ones, is a string.
 */
package com.smart.community.net.req;

public class HotHouseResourceReq {

    //排序方式
    public String order;
    //第几页
    public String page;
    //每页的数量
    public String limit;
    //排序字段
    public String sidx;
    //交易标识
    public String type;

    public String estateId;

    public String subDay;
}
