/*
 * Public fields carry a code, a message and one DoorGuardKey.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.DoorGuardKey;

public class DoorGuardKeyRes {

    public int code;
    public String msg;
    public DoorGuardKey data;
}
