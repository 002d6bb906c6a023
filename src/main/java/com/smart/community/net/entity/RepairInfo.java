/*
 * Repair payload for a household: type, content text and image list.
 */
package com.smart.community.net.entity;

import java.util.ArrayList;

public class RepairInfo {
    public Integer houseHoldId;
    public Integer type;
    public String content;
    public ArrayList<String> images;
}
