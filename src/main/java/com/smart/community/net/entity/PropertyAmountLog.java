/*
 * Holds one property-fee record as plain data with no logic. Lombok @Data generates getters,
 * setters, equals, hashCode and toString over all eleven fields.
 */
package com.smart.community.net.entity;

import java.util.Date;

import lombok.Data;

/**
 * @ClassName PropertyAmountLog
 * @Description 物业费明细表实体类
 */
@Data
public class PropertyAmountLog {

    private Long id;

    private Long userId;

    private String orderNo;

    private Long shopId;

    private Integer propertyAmount;

    private Date createTime;

    private String createPerson;

    private Date updateTime;

    private String updatePerson;

    private Integer propertyType;

    private Integer refundFlag;
}
