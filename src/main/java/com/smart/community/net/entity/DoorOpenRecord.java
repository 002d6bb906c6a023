/*
 * Public fields only. status is boxed, so a null status is neither success nor failure and needs
 * its own check.
 */
package com.smart.community.net.entity;

/**
 * One door opening. openDoorDate reads "yyyy-MM-dd HH:mm:ss"; status 0 is a successful opening.
 */
public class DoorOpenRecord {

    public String _id;
    public String openDoorDate;
    public String openType;
    public String deviceName;
    public String pic;
    public String completePicUrl;
    public Integer status;
}
