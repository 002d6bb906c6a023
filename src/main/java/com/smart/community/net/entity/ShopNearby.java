/*
 * getRadius simply returns the inherited id, so ShopNearby(500, ...) reports a radius of 500
 * metres.
 */
package com.smart.community.net.entity;

/**
 * A distance option of the shop list; the radius in metres is kept as the id.
 */
public class ShopNearby extends ShopOrder {

    public ShopNearby(int radius, String name) {
        super(radius, name);
    }

    public Integer getRadius() {
        return getId();
    }
}
