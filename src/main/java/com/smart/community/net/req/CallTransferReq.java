/*
 * Public-field request carrying a household id, a room id and an emergency call value.
 */
package com.smart.community.net.req;

public class CallTransferReq {
    public Integer houseHoldId;
    public Integer roomId;
    public String emergencyCall;
}
