/*
 * All the paging totals are boxed and may be null; list holds only the records of currPage.
 */
package com.smart.community.net.entity;

import java.util.List;

/**
 * One page of Estate records with paging totals, shaped like RoomPage and BuildingPage.
 */
public class EstatePage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;

    public List<Estate> list;

}
