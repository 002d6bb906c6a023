/*
 * Empty abstract Serializable base that request types such as AppPageReq extend.
 */
package com.smart.community.net.base;

import java.io.Serializable;

public abstract class Req implements Serializable {
}
