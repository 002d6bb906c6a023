/*
 * Holds a code, a list of Ad entries and a message, all as public fields.
 */
package com.smart.community.net.req;

import com.smart.community.net.entity.Ad;

import java.util.List;

public class BannerReq {
    public int code;
    public List<Ad> ads;
    public String msg;
}
