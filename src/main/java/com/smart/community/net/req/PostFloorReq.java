/*
 * Hand-written request bean for adding a floor to a post: the text, a list of image references,
 * the post id and the floor being replied to. It has plain getters, setters and a toString and
 * uses no Lombok, so adding a field means updating all three by hand.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import java.util.List;

public class PostFloorReq extends Req {

    private List<String> floorImages;
    private String floorText;
    /**
     * Primitive long, so an unset value reads back as 0, never null.
     */
    private long postId;
    private long replyFloor;

    @Override
    public String toString() {
        // String concatenation prints null fields as the word null, and only floorText is wrapped
        // in single quotes.
        return "PostFloorReq{" +
                "floorImages=" + floorImages +
                ", floorText='" + floorText + '\'' +
                ", postId=" + postId +
                ", replyFloor=" + replyFloor +
                '}';
    }

    public List<String> getFloorImages() {
        return floorImages;
    }

    public void setFloorImages(List<String> floorImages) {
        this.floorImages = floorImages;
    }

    public String getFloorText() {
        return floorText;
    }

    public void setFloorText(String floorText) {
        this.floorText = floorText;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(long replyFloor) {
        this.replyFloor = replyFloor;
    }
}
