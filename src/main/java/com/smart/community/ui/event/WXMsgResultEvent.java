/*
 * Carries an integer message type; Lombok @Data supplies its getter and setter.
 */
package com.smart.community.ui.event;

import lombok.Data;

/**
 * 微信处理回调事件
 */
@Data
public class WXMsgResultEvent {
    private int msgType;

    public WXMsgResultEvent(int msgType) {
        this.msgType = msgType;
    }
}
