/*
 * Holds one forum post: board, title, body, images, times, counters, author, a liked flag and a
 * status. Every private field has a plain getter and setter that store or return references
 * directly, and toString lists all thirteen fields.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a post also covers the image list and the BbsUser author, so both must be
 * serializable as well.
 */
public class BbsPost implements Serializable {
    private String boardName; //板块名称
    private int postComment; //帖子评论数量
    private int postGetGood; //帖子被点赞次数
    private long postId; //帖子主键
    private List<String> postImages; //帖子图片
    private long postLastTime; //帖子最后评论时间
    private String postName; //帖子名称
    private String postText; //帖子正文内容
    private long postTime; //帖子创建时间
    private BbsUser userInfo; //正文楼主用户信息
    private int viewCount; //帖子内容被查看次数
    /**
     * hasGood and postStatus are ints, so they default to 0 on a new instance.
     */
    private int hasGood;//是否点赞过该文章
    private int postStatus;//是否是 0正常，1 置顶帖
    
    /**
     * Leaves counters and times at 0, and the strings, list and author null, until they are set.
     */
    public BbsPost() {
    }

    @Override
    public String toString() {
        // String fields are quoted with single quotes; the image list and the author print via
        // their own toString, and nulls print as null.
        return "BbsPost{" +
                "boardName='" + boardName + '\'' +
                ", postComment=" + postComment +
                ", postGetGood=" + postGetGood +
                ", postId=" + postId +
                ", postImages=" + postImages +
                ", postLastTime=" + postLastTime +
                ", postName='" + postName + '\'' +
                ", postText='" + postText + '\'' +
                ", postTime=" + postTime +
                ", userInfo=" + userInfo +
                ", viewCount=" + viewCount +
                ", hasGood=" + hasGood +
                ", postStatus=" + postStatus +
                '}';
    }

    public int getPostComment() {
        return postComment;
    }

    public void setPostComment(int postComment) {
        this.postComment = postComment;
    }

    public int getPostGetGood() {
        return postGetGood;
    }

    public void setPostGetGood(int postGetGood) {
        this.postGetGood = postGetGood;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    /**
     * Returns the stored list, not a copy, so edits by the caller change this post.
     */
    public List<String> getPostImages() {
        return postImages;
    }

    /**
     * Stores the caller's list reference; later changes to that list show through getPostImages.
     */
    public void setPostImages(List<String> postImages) {
        this.postImages = postImages;
    }

    public long getPostLastTime() {
        return postLastTime;
    }

    public void setPostLastTime(long postLastTime) {
        this.postLastTime = postLastTime;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public BbsUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BbsUser userInfo) {
        this.userInfo = userInfo;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    /**
     * Returns the raw int flag; no mapping to a boolean is done here.
     */
    public int getHasGood() {
        return hasGood;
    }

    public void setHasGood(int hasGood) {
        this.hasGood = hasGood;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }
}
