/*
 * count is a primitive int and reads 0 until it is set.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 加入购物车
 */
@Data
public class TrolleyAddReq extends Req {
    private long goodsId;
    private int count;
    private String[] specs;
}
