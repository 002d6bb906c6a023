/*
 * Application record with public fields; houseHoldId is a primitive int, so it reads 0 when unset,
 * while customerType and applyStatus stay null.
 */
package com.smart.community.net.entity;

public class Apply {

    public String name;
    public String identityCode;
    public String sex;
    public Integer customerType;
    public String headerPic;
    public String videoUrl;
    public String idCardFrontUrl;
    public String idCardBackUrl;
    public String estateName;
    public String buildingName;
    public String roomNumber;
    public String alleyName;
    public String createDate;
    public Integer applyStatus;
    public String remark;
    public String applyMsg;
    public int houseHoldId;
}
