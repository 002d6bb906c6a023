package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP的创建停车卡费用订单信息请求参数
 */
@Data
public class AppCreateParkCardOrderRequest {
    /** 缴费的停车卡ID */
    private Long parkCardId;

    /**
     * 交费月份
     */
    private Integer payMonths;
}
