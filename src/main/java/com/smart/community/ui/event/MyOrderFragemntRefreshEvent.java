/*
 * Pairs an order with an array of order status values that name which order lists to refresh. Both
 * are set in the constructor and exposed through accessors.
 */
package com.smart.community.ui.event;

import com.smart.community.net.entity.Order;

/**
 * 刷我的订单界面事件
 */

public class MyOrderFragemntRefreshEvent {
    private Order order;
    /**
     * The array is stored as passed, so later changes by the caller show through the getter.
     */
    private int[] refreshOrderStatusArray;

    public MyOrderFragemntRefreshEvent(Order order, int[] refreshOrderStatusArray) {
        this.order = order;
        this.refreshOrderStatusArray = refreshOrderStatusArray;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * 获取需要刷新订单列表
     */
    public int[] getRefreshOrderStatusArray() {
        return refreshOrderStatusArray;
    }

    /**
     * 需要刷新订单列表
     */
    public void setRefreshOrderStatusArray(int[] refreshOrderStatusArray) {
        this.refreshOrderStatusArray = refreshOrderStatusArray;
    }
}
