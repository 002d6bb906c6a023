package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP的获取停车卡信息请求参数
 */
@Data
public class AppParkCardRequest {
    /** 家庭信息ID */
    private Long houseHoldId;
}
