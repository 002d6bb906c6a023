/*
 * Adds only a name filter to the paging fields of CommonListReq.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * Goods query of one shop, sent as a query map together with page and limit.
 */
@Data
public class ShopGoodsQueryPageReq extends CommonListReq {
    private String queryName;
}
