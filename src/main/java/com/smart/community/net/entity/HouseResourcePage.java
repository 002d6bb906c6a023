/*
 * Paging envelope for listings; every Integer field is null until assigned.
 */
package com.smart.community.net.entity;

import java.util.List;

public class HouseResourcePage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;
    public List<HouseResource> list;
}
