/*
 * Response wrapping a status code, a message and a single UserInfo object.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.UserInfo;

public class UserInfoRes {
    public int code;
    public String msg;
    public UserInfo info;

}
