/*
 * Lombok supplies accessors; id is a boxed Long, so compare its value and not its reference.
 */
package com.smart.community.net.entity;

import lombok.Data;

/**
 * 店铺分类. Id 0 is the local "全部" entry.
 */
@Data
public class ShopCategory {
    private Long id;
    private String shopCategoryName;
}
