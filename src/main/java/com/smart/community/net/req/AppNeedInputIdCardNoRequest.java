package com.smart.community.net.req;

import lombok.Data;

/**
 * 小程序APP是否需要输入身份证号码请求参数
 */
@Data
public class AppNeedInputIdCardNoRequest {
    /** 家庭信息id */
    private Long roomId;
}
