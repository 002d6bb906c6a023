package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP的创建提前缴费物业费账单订单信息请求参数
 */
@Data
public class AppCreatePropertyFeeBillPrepayOrderRequest {
    /** 家庭信息ID */
    private Long houseHoldId;

    /**
     * 交费月份
     */
    private Integer payMonth;
}
