/*
 * Lombok generates accessors, equals, hashCode and toString for the category id and name; the
 * primitive id defaults to 0 rather than null.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**--------------------
 * <p> 类说明. 店铺分类跳转附带的额外信息
 **--------------------*/
@Data
public class ShopCategoryJumpExtra implements Serializable {
    //店铺分类
    private long id;
    private String shopCategoryName;
}
