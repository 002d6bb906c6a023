/*
 * Lombok @Data holder for one direct assist record: the helping user's profile and contact
 * details, when they were active and assisted, the amount, and the activity key.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryDirectAssistDetailResponse implements Serializable {
    private static final long serialVersionUID = -821841257530609399L;
    //用户id
    private Long appUserId;
    //用户头像
    private String portrait;
    //用户昵称
    private String nickName;
    //用户最新在线时间
    private String lastActiveTime;
    //用户手机号
    private String mobile;
    //助力时间
    private String assistTime;
    //助力金额
    private Integer assistAmount;
    //活动主键
    private Long activityId;
}
