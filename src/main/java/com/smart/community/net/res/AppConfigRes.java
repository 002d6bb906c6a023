/*
 * Response with a status code, message, money value and Appconfig list, all as public fields.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.Appconfig;

import java.util.List;

public class AppConfigRes {
    public int code;
    public String msg;
    public int money;
    public List<Appconfig> appconfig;
}
