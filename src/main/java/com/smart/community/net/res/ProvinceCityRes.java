/*
 * Public-field reply with a status code, message and a single ProvinceCityPage.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.ProvinceCityPage;

public class ProvinceCityRes {

    public int code;
    public String msg;
    public ProvinceCityPage page;

}
