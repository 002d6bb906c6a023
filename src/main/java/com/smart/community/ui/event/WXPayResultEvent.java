/*
 * Event carrying a payment's order type, order number and status code; Lombok supplies the
 * accessors and the constructor.
 */
package com.smart.community.ui.event;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Result of a WeChat payment: payStatus 1 is paid, -1 failed or cancelled.
 */
@Data
@AllArgsConstructor
public class WXPayResultEvent {
    private int orderType;
    private String orderNo;
    private int payStatus;
}
