/*
 * Public fields carry a code, a message and one HouseResourcePage.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.HouseResourcePage;

public class HouseResourceListRes {

    public int code;
    public String msg;
    public HouseResourcePage page;

}
