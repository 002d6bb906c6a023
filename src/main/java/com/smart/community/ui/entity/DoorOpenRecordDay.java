/*
 * Groups door-open records under one time label, holding the label and its records as public
 * fields.
 */
package com.smart.community.ui.entity;

import com.smart.community.net.entity.DoorOpenRecord;

import java.util.List;

public class DoorOpenRecordDay {
    public String time;
    public List<DoorOpenRecord> list;
}
