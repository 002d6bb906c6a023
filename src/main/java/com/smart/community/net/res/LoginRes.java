/*
 * Public fields carry a login result: code, message, openId, mobile, token, hash and a long
 * expire.
 */
package com.smart.community.net.res;

public class LoginRes {

    public int code;
    public String msg;
    public String openId;
    public String mobile;
    public String token;
    public String hash;
    public long expire;
}
