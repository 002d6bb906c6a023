/*
 * Lombok supplies getters and setters; data carries the payload of type T.
 */
package com.smart.community.net.base;

import lombok.Data;

/**
 * Response wrapper of the app API: code 0 means success, msg explains a failure.
 */
@Data
public class AppRes<T> {

    private Integer code;

    private String msg;

    private T data;
}
