/*
 * The Integer fields are boxed, so jumpType, status or redPacketMoney can be null and must be
 * checked before unboxing. Serializable lets Java serialisation write a whole Ad.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

/**
 * An ad or banner. content is the image URL; jumpType 1 opens jumpUrl in the browser, 0 goes
 * through JumpManager. redPacketMoney is in fen.
 */
public class Ad implements Serializable {

    public Integer id;
    public String title;
    public String content;
    public Integer jumpType;
    public String jumpUrl;
    public Integer redPacketMoney;
    public String redPacketResourceId;
    public Integer status;
}
