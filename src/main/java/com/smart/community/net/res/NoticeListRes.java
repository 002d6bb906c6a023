/*
 * Carries a code, a message, an Integer closeTips that may be null, and a list of Notice entries.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.Notice;

import java.util.List;

public class NoticeListRes {

    public int code;
    public String msg;
    public Integer closeTips;
    public List<Notice> list;

}
