/*
 * Deprecated request that pairs a record id with an SMS code; Lombok generates the accessors.
 */
package com.smart.community.net.req;

import lombok.Data;

@Deprecated
@Data
public class ConfirmAgreeRequest {
    private Long id;
    private String smscode;
}
