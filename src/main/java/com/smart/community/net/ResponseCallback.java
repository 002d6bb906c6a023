/*
 * Receives one request's result: onSuccess gets the parsed reply, and onFail gets a CommonRes that
 * these repositories always pass as null.
 */
package com.smart.community.net;

import com.smart.community.net.res.CommonRes;

public interface ResponseCallback<T> {

    void onSuccess(T res);
    void onFail(CommonRes res);
}
