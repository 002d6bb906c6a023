/*
 * Public-field query that passes an estate id, a page and a limit, all as strings.
 */
package com.smart.community.net.req;

public class SearchAlleyReq {
    /**
     * 小区Id
     */
    public String estateId;

    /**
     * page
     */
    public String page;

    /**
     * limit
     */
    public String limit;

}
