/*
 * Building search result: a status code and one page of buildings, each tied to an alley code and
 * an area code.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.BuildingPage;

/**
 *        code : 200
 *         page : {"pageNo":1,"pageSize":10,"totals":3,"list":[{"alleyCode":6,"code":6,"name":"b栋","areaCode":6}]}
 */

public class SearchBuildingRes {
    public int code;
    public BuildingPage page;


}
