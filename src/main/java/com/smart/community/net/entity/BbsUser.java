/*
 * A forum author's nickname and portrait URL, with Lombok accessors.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class BbsUser implements Serializable {
    private String nickName;
    private String portraitUrl;
}
