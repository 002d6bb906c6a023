/*
 * Order creation request that holds the order items and the user address, exposed through
 * hand-written getters and setters.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;
import com.smart.community.net.entity.Address;
import com.smart.community.net.entity.OrderCreateItem;

import java.util.List;

public class CreateOrderReq extends Req {

    /**
     * 订单Items
     */
    private List<OrderCreateItem> orderItems;
    /**
     * 用户地址
     */
    private Address userAddress;

    @Override
    public String toString() {
        // Builds the text from the list's and the address's own toString results, so a null field
        // prints as "null".
        return "CreateOrderReq{" +
                "orderItems=" + orderItems +
                ", userAddress=" + userAddress +
                '}';
    }

    public List<OrderCreateItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show in
     * this request.
     */
    public void setOrderItems(List<OrderCreateItem> orderItems) {
        this.orderItems = orderItems;
    }

    public Address getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(Address userAddress) {
        this.userAddress = userAddress;
    }
}
