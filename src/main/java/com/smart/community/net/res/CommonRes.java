/*
 * Bare status code and message response with public fields.
 */
package com.smart.community.net.res;

public class CommonRes {
    public int code;
    public String msg;

    /**
     * Output lists msg, in quotes, before code.
     */
    @Override
    public String toString() {
        return "CommonRes{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
