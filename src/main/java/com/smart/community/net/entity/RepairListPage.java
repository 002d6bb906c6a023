/*
 * One page of Repair records with total count, page count, page size and current page.
 */
package com.smart.community.net.entity;

import java.util.List;

public class RepairListPage {
    public Integer totalCount;
    public List<Repair> list;
    public Integer totalPage;
    public Integer pageSize;
    public Integer currPage;
}
