/*
 * Holds one daily property record for an estate as serializable plain data: title, typed content,
 * delete flag and creator. Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 物业日常记录
 */
@Data
public class PropertyDailyRecordEntity implements Serializable {

    private Long id;

    private Long estateId;

    private String estateName;

    private String title;

    private Integer contentType;

    private String content;

    private Integer delFlag;

    private Long createUser;

    private Date createTime;
}
