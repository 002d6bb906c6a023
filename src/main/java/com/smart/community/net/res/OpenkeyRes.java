/*
 * Holds an open key with its household id, expiry time string and valid-times count.
 */
package com.smart.community.net.res;

public class OpenkeyRes {

    public String openKey;
    public int houseHoldId;
    public String expireTime;
    public int validTimes;
}
