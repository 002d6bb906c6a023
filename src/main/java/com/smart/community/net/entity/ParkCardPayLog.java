/*
 * Plain data record for one park card payment: who paid, for which room and car, the amounts,
 * payment and expiry dates, and settlement status. Lombok @Data generates every accessor, equals,
 * hashCode and toString.
 */
package com.smart.community.net.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class ParkCardPayLog {

    private String orderNo;

    private Long parkCardId;

    private Long userId;

    private Long estateId;

    private Long roomId;

    private String roomPosition;

    private Long houseHoldId;

    private String name;

    private String mobile;

    private String carNo;

    private Integer payMonths;

    /**
     * Each amount is held twice, as BigDecimal and as Integer; nothing here keeps the two in step,
     * so set both together.
     */
    private BigDecimal amt;

    private Integer amtFen;

    private BigDecimal realAmt;

    private Integer realAmtFen;

    private Date payAt;

    private Integer payStatus;

    private Date expireDateBefore;

    private Date expireDateAfter;

    private Integer settlementStatus;

    private Date settlementAt;

    private Integer recordState;

    private Long sysUserId;

    private Date recordAt;

    private String remark;

    private Date createAt;

    private Date updateAt;

}
