package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP的新增或修改停车卡信息
 */
@Data
public class AppParkCardAddRequest {
    /** 家庭信息ID */
    private Long houseHoldId;

    /**
     * 车牌
     */
    private String carNo;

    /**
     * 车牌类型
     */
    private Integer carNoType;
}
