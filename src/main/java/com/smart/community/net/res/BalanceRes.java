/*
 * Response pairing an integer code with one BalancePage, both as public fields.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.BalancePage;

public class BalanceRes {
    public int code;
    public BalancePage page;
}
