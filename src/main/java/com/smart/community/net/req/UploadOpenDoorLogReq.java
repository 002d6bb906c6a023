/*
 * Request that carries a batch of door-open log entries to upload, on top of what Req holds.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;
import com.smart.community.net.entity.OpenDoorLog;

import java.util.List;

public class UploadOpenDoorLogReq extends Req {

    private List<OpenDoorLog> logList;

    public List<OpenDoorLog> getLogList() {
        return logList;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setLogList(List<OpenDoorLog> logList) {
        this.logList = logList;
    }
}
