/*
 * Plain record of public fields; isWithdraw is a primitive int defaulting to 0.
 */
package com.smart.community.net.entity;

public class Balance {
    public Integer id;
    public String createDate;
    public Integer redPacketMoney;
    public int isWithdraw;
    public String estateName;
}
