/*
 * Holds a withdrawal result whose fields Lombok's @Data turns into accessors, and returns its
 * bizOrderNo and bizUserId as the two unique-key values PayInfoItf asks for.
 */
package com.smart.community.net.res;

import com.smart.community.net.itf.PayInfoItf;

import lombok.Data;

@Data
public class WithdrawResponse implements PayInfoItf {
    //交易状态
    private String state ;

    //交易类型
    private String type;
    //业务订单号
    private String bizOrderNo;
    private Long amount;
    //电话
    private String phone;
    private Long userId;
    private String bizUserId;

    @Override
    public String getUniqueBizOrderNo() {
        return this.bizOrderNo;
    }

    @Override
    public String getUniqueBizUserId() {
        return this.bizUserId;
    }
}
