/*
 * Serializable holder for a pass application: applicant, address, event, goods, customer kind,
 * status and reply, with Lombok-generated getters and setters.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Pass implements Serializable {

    private String applyAddress;

    private String applyEvent;

    private String applyPeople;

    /**
     * applyTime and passTime are primitive longs, so when unset they read as 0 rather than null.
     */
    private long applyTime;

    private String customerName;

    private int customerType;

    private String passGoods;

    private int passStatus;

    private long passTime;

    private String replyContent;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and null strings print as null.
        return "Pass{applyAddress='" + applyAddress + "', applyEvent='" + applyEvent + "', applyPeople='" + applyPeople
                + "', applyTime=" + applyTime + ", customerName='" + customerName + "', customerType=" + customerType
                + ", passGoods='" + passGoods + "', passStatus=" + passStatus + ", passTime=" + passTime
                + ", replyContent='" + replyContent + "'}";
    }

}
