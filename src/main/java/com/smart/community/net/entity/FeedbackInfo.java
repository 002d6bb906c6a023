/*
 * Public fields only; houseHoldId is boxed, so it may be left null.
 */
package com.smart.community.net.entity;

/**
 * 意见反馈 body; images holds a JSON array string of image URLs.
 */
public class FeedbackInfo {

    public String content;
    public Integer houseHoldId;
    public String images;
}
