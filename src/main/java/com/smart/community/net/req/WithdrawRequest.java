/*
 * Lombok generates getters, setters, equals, hashCode and toString for these four fields.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * 分租分佣申请请求体
 */
@Data
public class WithdrawRequest {
    private String bankCard;
    private Integer estateId;
    private Integer money;
    private Integer roomId;
}
