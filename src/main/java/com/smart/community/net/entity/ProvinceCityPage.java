/*
 * Holds one page of ProvinceCity results with totals and the current page number.
 */
package com.smart.community.net.entity;

import java.util.List;

public class ProvinceCityPage {

    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;
    public List<ProvinceCity> list;

}
