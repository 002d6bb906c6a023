/*
 * Adds one generic data payload to the fields inherited from Res.
 */
package com.smart.community.net.res;

/**
 * 单数据响应
 */
public class DataRes<T> extends Res {

    public  T data;
}
