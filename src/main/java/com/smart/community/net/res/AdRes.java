/*
 * Response with one Ad and its own code and message fields, declared here rather than inherited.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.Ad;

public class AdRes {

    public Ad ad;
    public int code;
    public String msg;
}
