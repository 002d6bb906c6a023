/*
 * Both are plain strings and nothing here parses them; Lombok supplies accessors.
 */
package com.smart.community.net.entity;

import lombok.Data;

/**
 * One trace entry: ftime is its formatted time, context its text.
 */
@Data
public class ExpressInfoItem {
    private String ftime;
    private String context;
}
