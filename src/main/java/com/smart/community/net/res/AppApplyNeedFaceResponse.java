/*
 * Response body holding one Integer flag, with Lombok-generated accessors and equality.
 */
package com.smart.community.net.res;

import lombok.Data;

@Data
public class AppApplyNeedFaceResponse {

    private Integer appIgnoreFace;
}
