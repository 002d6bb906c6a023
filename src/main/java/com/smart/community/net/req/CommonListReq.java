/*
 * Paging request whose page number and page size are sent as strings, not integers.
 */
package com.smart.community.net.req;

public class CommonListReq {
    /**
     * 页码
     */
    public String page;
    /**
     * 每页数
     */
    public String limit;

}
