/*
 * Request bean that names a post by id together with a portrait URL, with hand-written accessors
 * and toString.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

public class PostGoodReq extends Req {

    /**
     * Primitive long, so an unset post id reads back as 0 rather than null.
     */
    private long postId;
    private String portraitUrl;

    @Override
    public String toString() {
        return "PostGoodReq{" +
                "postId=" + postId +
                ", portraitUrl='" + portraitUrl + '\'' +
                '}';
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
