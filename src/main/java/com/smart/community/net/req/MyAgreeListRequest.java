/*
 * Deprecated request holding one estate id, with accessors generated by Lombok.
 */
package com.smart.community.net.req;

import lombok.Data;

@Deprecated
@Data
public class MyAgreeListRequest {
    private Long estateId;
}
