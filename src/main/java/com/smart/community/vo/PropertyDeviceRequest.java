/*
 * Deprecated serializable request with device type, household and estate identifiers, estate name.
 */
package com.smart.community.vo;

import java.io.Serializable;

import lombok.Data;

@Deprecated
@Data
public class PropertyDeviceRequest implements Serializable {


    private int type;
    private Long houseHoldId;
    private Long estateId;
    private String estateName;

}
