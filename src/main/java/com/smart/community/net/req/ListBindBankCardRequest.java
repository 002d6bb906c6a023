/*
 * Request carrying a single shop id for listing bound bank cards; Lombok generates the accessors.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class ListBindBankCardRequest {
    private Long shopId;
}
