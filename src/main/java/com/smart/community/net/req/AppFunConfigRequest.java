/*
 * Lombok request holding an estate id and a configuration category code.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class AppFunConfigRequest {
    private Long estateId;

    /** 配置分类 */
    private Integer category;
}
