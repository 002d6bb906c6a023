/*
 * Lombok generates accessors for a shop id and name; Serializable lets it travel as one object.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**--------------------
 * <p> 类说明.附带店铺的信息
 **--------------------*/
@Data
public class ShopJumpExtra implements Serializable {
    private long id;
    private String shopName;
}
