/*
 * Lombok supplies accessors; each entry of details is one ExpressInfoItem with a time and a text.
 */
package com.smart.community.net.entity;

import java.util.List;

import lombok.Data;

/**
 * 物流信息: the carrier and its trace entries, newest first.
 */
@Data
public class ExpressInfo {
    private String expressName;
    private List<ExpressInfoItem> details;
}
