/*
 * An event with no state, built through an empty no-argument constructor.
 */
package com.smart.community.ui.event;

public class UserInfoUpdateEvent {
    public UserInfoUpdateEvent() {

    }
}
