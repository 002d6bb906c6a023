/*
 * Alley search result: a status code and one paged list of alleys, each with a code, name and area
 * code.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.AlleyPage;

/**
 *        code : 200
 *         page : {"pageNo":1,"pageSize":10,"totals":2,"list":[{"code":3,"name":"x路","areaCode":6}]}
 */

public class SearchAlleyRes {
    public int code;
    public AlleyPage page;

}
