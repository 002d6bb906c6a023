/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for these private fields;
 * the class is marked deprecated.
 */
package com.smart.community.net.entity;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Deprecated
public class Bankcard {

    private String accttype;
    private String acctno;
    private String agreeid;
    private String bankcode;
    private String bankname;
    private BigDecimal propertyFeeRebateRatio;
    private Integer quickPaymentFlag;

}
