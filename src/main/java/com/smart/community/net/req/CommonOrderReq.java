/*
 * A request that adds only the order number to Req.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

@Data
public class CommonOrderReq extends Req {
    private String orderNo;
}
