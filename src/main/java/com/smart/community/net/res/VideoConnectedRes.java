/*
 * Video connection reply with status, message, guid, room number and MAC, but no tokens.
 */
package com.smart.community.net.res;

public class VideoConnectedRes {

    public int code;
    public String msg;
    public String guid;
    public String roomNumber;
    public String mac;
}
