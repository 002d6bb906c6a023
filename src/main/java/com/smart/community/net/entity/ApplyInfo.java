/*
 * Plain data holder of application fields; roomId and customerType may be null.
 */
package com.smart.community.net.entity;

public class ApplyInfo {

    public String name;
    public Integer roomId;
    public String identityCode;
    public Integer customerType;
    public String headerPic;
    public String remark;
}
