/*
 * Field holder for a household's address and notice settings; its boxed Integer fields may be
 * null.
 */
package com.smart.community.net.entity;

public class Notice {

    public String alleyName;
    public String buildingName;
    public Integer customerType;
    public Integer enableNotice;
    public String estateName;
    public String name;
    public String position;
    public String roomNumber;
    public String unNoticeEndTime;
    public String unNoticeStartTime;
    public Integer houseHoldId;
    /**
     * A primitive, so it reads false unless set.
     */
    public boolean nonUpdate;
}
