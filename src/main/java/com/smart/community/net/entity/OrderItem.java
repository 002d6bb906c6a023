/*
 * Serializable record of one line in an order: the order number it belongs to, the item's id,
 * name, cover, type, price, quantity and chosen spec. Getters and setters pass values straight
 * through, and toString renders every field.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.Arrays;

public class OrderItem implements Serializable{

    /**
     * This numeric id is separate from orderItemId, which is a String.
     */
    private long id;
    private int orderItemCount;
    private String orderItemCover;
    private String orderItemId;
    private String orderItemName;
    /**
     * Primitive ints, so the price and the count read 0 when never set.
     */
    private int orderItemPrice;
    private String orderItemType;
    private String orderNo;
    /**
     * specCode is held alongside specList with no check that the two agree.
     */
    private String specCode;
    /**
     * An array with no default, so it is null until set.
     */
    private String[] specList;

    @Override
    public String toString() {
        // Arrays.toString prints specList's elements, for example [red, L], instead of the array's
        // identity hash, and prints null for a null array.
        return "OrderItem{" +
                "id=" + id +
                ", orderItemCount=" + orderItemCount +
                ", orderItemCover='" + orderItemCover + '\'' +
                ", orderItemId='" + orderItemId + '\'' +
                ", orderItemName='" + orderItemName + '\'' +
                ", orderItemPrice=" + orderItemPrice +
                ", orderItemType='" + orderItemType + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", specCode='" + specCode + '\'' +
                ", specList=" + Arrays.toString(specList) +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderItemCount() {
        return orderItemCount;
    }

    public void setOrderItemCount(int orderItemCount) {
        this.orderItemCount = orderItemCount;
    }

    public String getOrderItemCover() {
        return orderItemCover;
    }

    public void setOrderItemCover(String orderItemCover) {
        this.orderItemCover = orderItemCover;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getOrderItemName() {
        return orderItemName;
    }

    public void setOrderItemName(String orderItemName) {
        this.orderItemName = orderItemName;
    }

    public int getOrderItemPrice() {
        return orderItemPrice;
    }

    public void setOrderItemPrice(int orderItemPrice) {
        this.orderItemPrice = orderItemPrice;
    }

    public String getOrderItemType() {
        return orderItemType;
    }

    public void setOrderItemType(String orderItemType) {
        this.orderItemType = orderItemType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSpecCode() {
        return specCode;
    }

    public void setSpecCode(String specCode) {
        this.specCode = specCode;
    }

    /**
     * Returns the stored array itself, so writing into it changes this item's specs.
     */
    public String[] getSpecList() {
        return specList;
    }

    /**
     * Keeps the caller's array reference without copying it, so later edits to that array show
     * through.
     */
    public void setSpecList(String[] specList) {
        this.specList = specList;
    }
}
