package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Data;

/**
 * 分租活动列表请求
 */
@Data
public class ShareActivityListRequest extends AppPageReq {
    /**
     * 园区ID
     */
    private Long estateId;
}
