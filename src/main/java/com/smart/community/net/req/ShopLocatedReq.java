/*
 * Carries the shop's name, contact phone and address on top of Req.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 商家入驻
 */
@Data
public class ShopLocatedReq extends Req {
    private String shopName;
    private String contentPhone;
    private String shopAddress;
}
