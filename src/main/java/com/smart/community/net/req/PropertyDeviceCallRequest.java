/*
 * Lombok bean that names the household for a property device call request.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class PropertyDeviceCallRequest {

    /**
     *住户Id
     */
    private Long houseHoldId;
}
