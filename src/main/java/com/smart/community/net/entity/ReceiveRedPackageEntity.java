/*
 * Record of one red packet that was issued and received. It holds who issued it and who received
 * it, its amount and type, the activity name and description, the estate and shop it belongs to,
 * and grant and receive times kept as strings.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every private field
 * below.
 */
@Data
public class ReceiveRedPackageEntity implements Serializable {
    private Integer appUserId;//领取人
    private Integer cardFlag;
    private String createPerson;
    private String createTime;
    private Integer defFlag;
    private String rebContent;//活动简介
    private Long estateId;//小区Id
    private String getTime;                                      //领取红包的时间
    private String grantTime;    // 发放红包时间
    private Long id;
    private String orderNo;
    private String rebName;//活动名
    private Integer rebPackageId;
    private Integer redPackageAmount;//红包金额
    private Integer redPackageType;//红包类型
    private Long shopId;//商家Id
    private Integer status;
    private Integer sysUserId;//发放人
    private String updatePerson;
    private String updateTime;
}
