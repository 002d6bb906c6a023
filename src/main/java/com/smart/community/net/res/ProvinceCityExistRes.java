/*
 * Public-field reply carrying a status code, message and a list of ProvinceCityExist entries.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.ProvinceCityExist;

import java.util.ArrayList;

public class ProvinceCityExistRes {

    public int code;
    public String msg;
    public ArrayList<ProvinceCityExist> list;
}
