/*
 * Lombok bean that carries only the guid of a property device call.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class PropertyDeviceCallConnectedRequest {
    private String guid;

}
