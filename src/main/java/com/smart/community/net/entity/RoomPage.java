/*
 * One page of Room records with total count, page count, page size and current page.
 */
package com.smart.community.net.entity;

import java.util.List;

public class RoomPage {
    public Integer totalCount;
    public List<Room> list;
    public Integer totalPage;
    public Integer pageSize;
    public Integer currPage;
}
