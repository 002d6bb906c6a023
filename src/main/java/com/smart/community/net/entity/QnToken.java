/*
 * Example: with key abc.jpg, the uploaded file is served at domain followed by /abc.jpg.
 */
package com.smart.community.net.entity;

import lombok.Data;

/**
 * Qiniu upload grant: the file is posted to action under key with token, then served at
 * domain + "/" + key.
 */
@Data
public class QnToken {
    private String key;
    private String token;
    private String action;
    private String domain;
}
