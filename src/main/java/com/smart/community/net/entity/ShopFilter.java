/*
 * Adds no field: the inherited id is the filter code, and name is its label.
 */
package com.smart.community.net.entity;

/**
 * A filter option of the shop list.
 */
public class ShopFilter extends ShopOrder {

    public ShopFilter(int id, String name) {
        super(id, name);
    }
}
