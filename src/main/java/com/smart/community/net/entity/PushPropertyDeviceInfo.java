/*
 * Holds resident and estate details for a property device push. The fields are public, and
 * Lombok's @Data still adds getters, setters, equals, hashCode and toString over them.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class PushPropertyDeviceInfo implements Serializable {

    public Long estateId;
    public String estateName;
    public Long houseHoldId;
    public String name;
    public String headerPic;
    public String mobile;
    public Integer liveStatus;
    public Integer customerType;
    public String liveAddress;
    public String guid;
    public Long timestamp;
    public Long expireTime;
    public String propertyDeviceQiniuToken;
    public String clientQiniuToken;
}
