/*
 * Address update request that adds no members of its own beyond those of Address.
 */
package com.smart.community.net.req;

import com.smart.community.net.entity.Address;

public class AddressUpdateReq extends Address {

}
