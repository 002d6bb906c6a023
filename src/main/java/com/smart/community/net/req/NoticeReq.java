/*
 * Household notice setting with an enableNotice value and, as strings, the start and end times of
 * the no-notice span.
 */
package com.smart.community.net.req;

public class NoticeReq {
    public Integer houseHoldId;
    public Integer enableNotice;
    public String unNoticeStartTime;
    public String unNoticeEndTime;
}
