/*
 * One page of Balance records plus counts for paging through them.
 */
package com.smart.community.net.entity;

import java.util.List;

public class BalancePage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;

    public List<Balance> list;
}
