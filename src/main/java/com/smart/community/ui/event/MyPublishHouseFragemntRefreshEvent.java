/*
 * An event with no fields; its only constructor takes no arguments and does nothing.
 */
package com.smart.community.ui.event;

/**
 * 刷发布房源Fragment
 */

public class MyPublishHouseFragemntRefreshEvent {
    public MyPublishHouseFragemntRefreshEvent() {

    }
}
