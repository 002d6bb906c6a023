/*
 * Public-field query that passes an alley id, a page and a limit, all as strings.
 */
package com.smart.community.net.req;

public class SearchBuildingReq {
    /**
     * 单元Id
     */
    public String alleyId;

    /**
     * page
     */
    public String page;

    /**
     * limit
     */
    public String limit;

}
