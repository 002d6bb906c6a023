/*
 * Response carrying an integer code, a message and a list of AccessManagerInfo entries.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.AccessManagerInfo;

import java.util.List;

public class AuthListRes {
    public int code;
    public List<AccessManagerInfo> list;
    public String msg;
}
