/*
 * Event pairing a message-tab type with a new-messages flag; Lombok supplies the accessors and the
 * constructor.
 */
package com.smart.community.ui.event;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Whether the message tab of the given type has new messages.
 */
@Data
@AllArgsConstructor
public class MessageNewRefreshEvent {
    private String type;
    private boolean newFlag;
}
