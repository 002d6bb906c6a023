package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 注销账号请求类
 */
@Data
public class UserCancelReq extends Req {
    /**
     * 申请备注
     */
    private String applyRemark;
    /**
     *  0：撤销注销申诉  1:确认注销
     */
    private Integer optState;

}
