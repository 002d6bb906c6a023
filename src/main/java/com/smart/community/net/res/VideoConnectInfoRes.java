/*
 * Video connection reply with status, message, session and device identifiers, and separate Qiniu
 * tokens for the client and the door guard.
 */
package com.smart.community.net.res;

public class VideoConnectInfoRes {
    public int code;
    public String msg;
    public String guid;
    public String roomNumber;
    public String mac;
    public String clientQiniuToken;
    public String doorGuardQiniuToken;
}
