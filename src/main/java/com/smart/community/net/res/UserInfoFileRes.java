/*
 * Response holding a status code, a message and one URL string.
 */
package com.smart.community.net.res;

public class UserInfoFileRes {
    public int code;
    public String msg;
    public String url;
}
