/*
 * Response pairing an integer code with one ApplyListPage, both as public mutable fields.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.ApplyListPage;

public class ApplyListRes {
    public int code;
    public ApplyListPage page;
}
