/*
 * Door key request carrying a validTimes value, an expiry time string and a household id.
 */
package com.smart.community.net.req;

public class DoorGuardKeyReq {
    public Integer validTimes;
    public String expireTime;
    public Integer houseHoldId;
}
