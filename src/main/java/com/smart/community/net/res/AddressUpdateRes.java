package com.smart.community.net.res;

import com.smart.community.net.entity.Address;

/**
 * 地址更新 response; data is the saved address.
 */
public class AddressUpdateRes extends DataRes<Address> {
}
