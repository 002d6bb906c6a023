/*
 * Response carrying a status code and one page of repair entries, with public fields and no
 * accessors.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.RepairListPage;

public class RepairListRes {
    public int code;
    public RepairListPage page;
}
