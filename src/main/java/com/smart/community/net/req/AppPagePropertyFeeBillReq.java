package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Getter;
import lombok.Setter;

/**
 * 小程序APP的查询物业费账单列表信息请求参数
 */
@Getter
@Setter
public class AppPagePropertyFeeBillReq extends AppPageReq {
    /** 家庭信息ID */
    private Long houseHoldId;
}
