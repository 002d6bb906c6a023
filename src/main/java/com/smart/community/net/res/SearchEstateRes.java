/*
 * Estate search result: a status code and one page of estates, each with a code, name and area
 * code.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.EstatePage;

/**
 *        code : 200
 *         page : {"pageNo":1,"pageSize":10,"totals":3,"list":[{"code":7,"name":"b栋","areaCode":11}]}
 */

public class SearchEstateRes {
    public int code;
    public EstatePage page;


}
