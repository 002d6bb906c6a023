/*
 * Holds one line of a property fee bill: amounts, payment status and dates. Lombok's @Data
 * generates accessors, equals, hashCode and toString for every field.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class PropertyFeeBillDetail implements Serializable {

    private Long id;
    private String roomPosition;
    private String billMonth;
    private String billDate;
    private BigDecimal amt;
    private Integer payStatus;
    private String name;
    private Integer realAmt;
    private Integer payType;
    private Integer payMonth;
    private Date payAt;

}
