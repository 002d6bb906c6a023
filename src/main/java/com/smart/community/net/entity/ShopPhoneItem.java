/*
 * Serializable like Shop, so a Shop's phone list can be serialised together with the shop.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * One entry of Shop.phoneList.
 */
@Data
public class ShopPhoneItem implements Serializable {
    private String phone;
}
