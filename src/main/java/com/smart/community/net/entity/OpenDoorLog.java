/*
 * Door-opening record that the xUtils database layer stores in table open_door_log, one column per
 * field. It is Serializable so it can be passed as a whole object. The accessors read and write
 * the fields directly, with no checks.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "open_door_log")
public class OpenDoorLog implements Serializable {

    @Column(name = "deviceUuid")
    private String deviceUuid;
    /**
     * The boxed Long, Integer and Date columns may be null when a record is built without them.
     */
    @Column(name = "houseHoldId")
    private Long houseHoldId;
    @Column(name = "openDoorDate")
    private Date openDoorDate;
    @Column(name = "openType")
    private Integer openType;
    @Column(name = "status")
    private Integer status;
    /**
     * uuid is marked as the id column, so two records with the same uuid share one key.
     */
    @Column(name = "uuid", isId = true)
    private String uuid;

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public Long getHouseHoldId() {
        return houseHoldId;
    }

    public void setHouseHoldId(Long houseHoldId) {
        this.houseHoldId = houseHoldId;
    }

    public Date getOpenDoorDate() {
        return openDoorDate;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that Date show up here.
     */
    public void setOpenDoorDate(Date openDoorDate) {
        this.openDoorDate = openDoorDate;
    }

    public Integer getOpenType() {
        return openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
