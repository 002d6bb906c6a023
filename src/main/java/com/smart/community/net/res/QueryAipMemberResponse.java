package com.smart.community.net.res;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * description: 会员服务应答参数
 */
@Data
public class QueryAipMemberResponse implements Serializable {

    /**
     * 会员折扣
     */
    private BigDecimal memberDiscount;

    /**
     * 名称
     */
    private String name;
}
