/*
 * Serializable Lombok data class for the deprecated unbind-agreement response, declaring its own
 * msg field.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

/**
 * 同意解绑 response
 */
@Data
@Deprecated
public class AgreeApplyResponse implements Serializable {
    private Integer bizStatus;
    private Long id;
    private String msg;
}
