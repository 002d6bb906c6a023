/*
 * One page of Alley results plus counts for paging through them.
 */
package com.smart.community.net.entity;

import java.util.List;

public class AlleyPage {
    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;

    public List<Alley> list;

}
