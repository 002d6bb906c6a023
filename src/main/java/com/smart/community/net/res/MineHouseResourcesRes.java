/*
 * Carries a code, a message and a HouseResourcePage, the same shape as HouseResourceListRes.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.HouseResourcePage;

public class MineHouseResourcesRes {

    public int code;
    public String msg;
    public HouseResourcePage page;

}
