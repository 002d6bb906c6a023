/*
 * Holds one property-fee usage record as plain data, with user, room, estate, mobile and amount
 * fields. Lombok @Data generates its getters, setters, equals, hashCode and toString, so the class
 * has no behaviour of its own.
 */
package com.smart.community.net.entity;

import java.util.Date;

import lombok.Data;

/**
 * @ClassName PropertyAmountUseLog
 * @Description 物业费使用记录表实体类
 */
@Data
public class PropertyAmountUseLog {

    private Long id;

    private Long sysUserId;

    private Long userId;

    private String orderNo;

    private Long roomId;

    private String mobile;

    private Integer amt;

    private Integer delFlag;

    private Integer entryFlag;

    private Date createTime;

    private String createPerson;

    private Date updateTime;

    private String updatePerson;

    private Long estateId;

    private String financialNo;

    private String estateName;

    private String roomNumber;

    private String roomPosition;
}
