/*
 * Response that inherits the common fields from Res and adds one string payload in data.
 */
package com.smart.community.net.res;

public class StringRes extends Res{
    public String data;
}
