/*
 * Describes one payment option for scan payment; Lombok adds per-field getters and setters and
 * class-wide equals, hashCode and toString.
 */
package com.smart.community.ui.entity;

import com.smart.community.net.res.BankCardEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ScanPayTypeUiBean implements Serializable {
    @Setter
    @Getter
    private int payType;
    @Setter
    @Getter
    private String name;
    @Setter
    @Getter
    private int iconResourceId;
    /**
     * Starts unselected; because equals covers this flag, toggling it changes equality and the
     * hash code.
     */
    @Setter
    @Getter
    private boolean selectedFlag = false;
    @Setter
    @Getter
    private BankCardEntity bankcard;
}
