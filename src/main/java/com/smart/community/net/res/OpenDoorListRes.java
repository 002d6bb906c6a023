/*
 * Carries a code, a message and a list of DoorOpenRecord entries.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.DoorOpenRecord;

import java.util.List;

public class OpenDoorListRes {

    public int code;
    public String msg;
    public List<DoorOpenRecord> list;

}
