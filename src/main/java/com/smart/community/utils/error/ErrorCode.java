/*
 * Contract pairing a numeric error code with its message text.
 */
package com.smart.community.utils.error;

/**
 * 错误码
 * */
public interface ErrorCode {

    int getCode();

    String getMsg();
}
