/*
 * One page of Apply records plus counts for paging through them.
 */
package com.smart.community.net.entity;

import java.util.List;

public class ApplyListPage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;

    public List<Apply> list;
}
