/*
 * Every filter is boxed or a string, so any of them may be left null. The coordinates are decimal
 * strings, as they are in Shop.
 */
package com.smart.community.net.req;

import lombok.Data;

/**
 * Shop list query, sent as a query map together with page and limit. latitude, longitude and
 * radius (metres) limit it to nearby shops.
 */
@Data
public class ShopQueryPageReq extends CommonListReq {
    private String queryName;
    private Long shopCategoryId;
    private String latitude;
    private String longitude;
    private Integer radius;
}
