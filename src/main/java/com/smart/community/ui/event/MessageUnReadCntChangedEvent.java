/*
 * Holds an unread message count, which stays 0 until set, with a plain getter and setter.
 */
package com.smart.community.ui.event;

/**
 * 未读消息数改变事件
 */

public class MessageUnReadCntChangedEvent {
    private int unReadCnt = 0;

    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }
}
