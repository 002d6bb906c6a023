/*
 * Describes one payment option for display; Lombok generates getters, setters, equals, hashCode
 * and toString over all fields, including the selection flag and bank card.
 */
package com.smart.community.ui.entity;

import com.smart.community.net.entity.Bankcard;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Setter
@Getter
public class PayTypeUiBean implements Serializable {
    private int payType;
    private String name;
    private int iconResourceId;
    private boolean selectedFlag = false;
    private Bankcard bankcard;
}
