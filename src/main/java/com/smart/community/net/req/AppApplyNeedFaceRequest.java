package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP申请人脸请求参数
 */
@Data
public class AppApplyNeedFaceRequest {
    /** 家庭信息id */
    private Long roomId;
}
