/*
 * Serializable Lombok bean holding a confirmation message and an Integer status, marked
 * deprecated.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

@Data
@Deprecated
public class PayConfirmResponse implements Serializable {
    private String msg;
    private Integer status;
}
