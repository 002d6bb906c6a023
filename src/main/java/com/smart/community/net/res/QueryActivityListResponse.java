package com.smart.community.net.res;

import lombok.Data;

/**
 * description: 活动列表应答
 */
@Data
public class QueryActivityListResponse {

    /**
     * 活动id
     */
    private Long activityId;

    /**
     * 活动图片 url
     */
    private String activityPic;

    /**
     * 剩余红包数
     */
    private Integer surplusRedPackage;
}
