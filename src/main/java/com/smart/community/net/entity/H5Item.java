/*
 * Lombok's @Data generates accessors, equals, hashCode and toString for the three strings.
 */
package com.smart.community.net.entity;

import lombok.Data;

@Data
public class H5Item {
    private String name;
    private String picUrl;
    private String url;
}
