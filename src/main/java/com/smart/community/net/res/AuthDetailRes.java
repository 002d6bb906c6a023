/*
 * Response carrying an integer code, a message and one AccessManagerInfoDetail in public fields.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.AccessManagerInfoDetail;

public class AuthDetailRes {
    public int code;
    public AccessManagerInfoDetail info;
    public String msg;
}
