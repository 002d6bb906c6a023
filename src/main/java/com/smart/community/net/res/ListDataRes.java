/*
 * Adds a generic list payload to the fields inherited from Res.
 */
package com.smart.community.net.res;

import java.util.List;

/**
 * 数据列表
 */
public class ListDataRes<T> extends Res {

    public  List<T> data;
}
