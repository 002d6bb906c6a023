package com.smart.community.ui.event;

/**
 * 房屋改变事件
 */
public class RoomChangedEvent {

}
