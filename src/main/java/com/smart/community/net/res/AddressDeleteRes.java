/*
 * Adds an int result to the code and msg inherited from Res.
 */
package com.smart.community.net.res;

/**
 * 地址删除  response
 */
public class AddressDeleteRes extends Res {
    public int data;

    @Override
    public String toString() {
        // Only msg is quoted, e.g. AddressDeleteRes{data=1, code=0, msg='ok'}.
        return "AddressDeleteRes{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
