/*
 * Public-field query that passes a building id, a page and a limit, all as strings.
 */
package com.smart.community.net.req;

public class SearchRoomReq {
    /**
     * 单元Id
     */
    public String buildingId;

    /**
     * page
     */
    public String page;

    /**
     * limit
     */
    public String limit;

}
