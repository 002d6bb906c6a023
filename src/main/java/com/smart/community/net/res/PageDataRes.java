/*
 * Adds a generic Page payload to the fields inherited from Res.
 */
package com.smart.community.net.res;

public class PageDataRes<T> extends Res {

    public Page<T> data;
}
