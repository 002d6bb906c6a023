/*
 * Status code, message and ProvinceCity list, exposed as public mutable fields.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.ProvinceCity;

import java.util.ArrayList;

public class CityListRes {
    public int code;
    public String msg;
    public ArrayList<ProvinceCity> list;
}
