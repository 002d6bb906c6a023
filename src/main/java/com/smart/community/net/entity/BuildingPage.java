/*
 * One page of Building records plus counts for paging through them.
 */
package com.smart.community.net.entity;

import java.util.List;

public class BuildingPage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;

    public List<Building> list;

}
