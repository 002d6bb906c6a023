/*
 * Lombok @Data holder for an assist summary: total amount, friend count split into direct and
 * indirect friends, and the owning user id.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryAssistDetailResponse implements Serializable {
    private static final long serialVersionUID = -331195638621240461L;
    //总金额
    private Integer assistAmountTotal;
    //好友数
    private Integer assistPersonTotal;
    //直推好友数
    private Integer directAssistTotal;
    //间接好友数
    private Integer indirectAssistTotal;
    //发窦娥冤玩家id
    private Long appUserId;
}
