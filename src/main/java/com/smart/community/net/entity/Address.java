/*
 * Lombok supplies accessors. The region comes as three pairs of a name and a code. The Integer
 * codes may be null, unlike id and defaultAddress, which default to 0.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 收货地址. defaultAddress is 1 for the default address, 0 otherwise.
 */
@Data
public class Address implements Serializable {
    private int id;
    private String consignee;
    private String consigneePhone;
    private String province;
    private Integer provinceCode;
    private String city;
    private Integer cityCode;
    private String area;
    private Integer areaCode;
    private String address;
    private int defaultAddress;
}
