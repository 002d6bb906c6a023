/*
 * Request for property daily records that adds an estate id to what AppPageReq carries; Lombok
 * generates the accessors.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Data;

@Data
public class AppPropertyDailyRecordPageRequest extends AppPageReq {
    private Long estateId;
}
