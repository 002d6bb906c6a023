/*
 * Paging request; defaults ask for page 1 with 20 items.
 */
package com.smart.community.net.base;

import lombok.Data;

@Data
public class AppPageReq extends Req {
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * 每页条数
     */
    private int limit = 20;
}
