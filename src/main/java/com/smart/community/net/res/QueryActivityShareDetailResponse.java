package com.smart.community.net.res;

import java.util.List;

import lombok.Data;

/*
 * description: 分享活动详情
 */
@Data
public class QueryActivityShareDetailResponse {
    /** 活动摘要 */
    private String activityAbstract;

    /** 活动详细图片 */
    private String activityDetailedPic;

    /** 活动id */
    private Long activityId;

    /** 活动名称 */
    private String activityName;

    /** 活动图片 */
    private String activityPic;

    /** 已分享红包个数 */
    private Integer redPackageShareNumber;

    /** 红包总个数 */
    private Integer redPackageTotal;

    /** 分享可以赚多少 */
    private Integer shareEarnHowMuch;

    /** 分享链接 */
    private String shareLink;
    
    /** 分享人头像列表 */
    private List<SharePortraitList> sharePortraitList;

    /** 分享总次数 */
    private Integer shareTotalNumber;
}
