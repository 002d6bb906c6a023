/*
 * Public-field request holding only the source household id of the authorization to delete.
 */
package com.smart.community.net.req;

public class AuthInfoDeleteReq {
    /**
     * 授权id
     */
    public Integer sourceHouseHoldId;
}
