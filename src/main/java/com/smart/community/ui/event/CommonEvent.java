/*
 * Event carrying a type code, the names of the receiving activities and an optional extra payload,
 * with Lombok accessors.
 */
package com.smart.community.ui.event;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Sent to the activities named in target (class names, or "all"); type 1 asks them to finish.
 */
@Data
@AllArgsConstructor
public class CommonEvent {
    private int type;
    private String[] target;
    private Object extra;
}
