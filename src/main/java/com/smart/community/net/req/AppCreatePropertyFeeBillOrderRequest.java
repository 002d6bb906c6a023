package com.smart.community.net.req;

import java.util.List;

import lombok.Data;

/**
 * 小程序APP的创建物业费账单订单信息请求参数
 */
@Data
public class AppCreatePropertyFeeBillOrderRequest {
    /** 家庭信息ID */
    private Long houseHoldId;

    /** 缴费的物业费账单ID */
    private List<Long> idList;
}
