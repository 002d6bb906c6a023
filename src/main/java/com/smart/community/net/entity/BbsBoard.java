/*
 * Lombok supplies accessors; id is a primitive long, so it is never null.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 邻里圈板块
 */
@Data
public class BbsBoard implements Serializable {
    private long id;
    private String boardName;
}
