/*
 * Carries a code, a message and one HouseResource under info.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.HouseResource;

public class HouseResourceRes {

    public int code;
    public String msg;
    public HouseResource info;

}
