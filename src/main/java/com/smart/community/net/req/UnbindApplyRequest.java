package com.smart.community.net.req;

import lombok.Data;

/**
 * 解绑申请请求
 */
@Data
@Deprecated
public class UnbindApplyRequest {
    //用户关联同住人绑定房间的id
    private String agreeid;
}
