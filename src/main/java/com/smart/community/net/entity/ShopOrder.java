/*
 * Lombok adds getters, setters and a constructor taking id and then name, which both subclasses
 * call.
 */
package com.smart.community.net.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A sort option of the shop list: a code and its label. ShopFilter and ShopNearby share this
 * shape.
 */
@Data
@AllArgsConstructor
public class ShopOrder {
    private Integer id;
    private String name;
}
