package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

/**
 * Page request of the property amount logs.
 */
public class PropertyAmountPageRequest extends AppPageReq {
}
