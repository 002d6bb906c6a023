package com.smart.community.net.res;

import com.smart.community.net.entity.Address;

/**
 * 地址查询 response
 */
public class AddressQueryRes extends DataRes<Page<Address>> {
}
