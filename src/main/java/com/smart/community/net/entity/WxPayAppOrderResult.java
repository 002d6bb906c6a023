package com.smart.community.net.entity;

import java.io.Serializable;

/**
 * WeChat app-pay order of the deprecated PrepayOrderResult; no field is read by the app.
 */
public class WxPayAppOrderResult implements Serializable {
}
