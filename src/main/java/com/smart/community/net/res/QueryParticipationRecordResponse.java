/*
 * Lombok @Data holder for an activity a user can join: its text, images, id, the share link and
 * the amount earned per share.
 */
package com.smart.community.net.res;

import lombok.Data;

@Data
public class QueryParticipationRecordResponse {
    //活动简介
    private String activityAbstract;
    //活动详情图
    private String activityDetailedPic;
    //窦娥冤活动ID
    private Long activityId;
    //活动名称
    private String activityName;
    //活动图片
    private String activityPic;
    //每次分享赚取
    private Integer shareEarnHowMuch;
    //需要分享的连接
    private String shareLink;
}
