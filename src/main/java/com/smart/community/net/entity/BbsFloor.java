/*
 * Holds one reply floor of a forum post: its text, images, counters, time, the floor it answers
 * and the two users involved. The private fields are reached only through plain getters and
 * setters, which store and return the given references without copying. toString prints every
 * field.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.List;

//楼层类
public class BbsFloor implements Serializable {
    /**
     * Because the class is Serializable, Java serialization of this object also serializes the
     * image list and both BbsUser fields, so they must be serializable too.
     */
    private int floorGetGood;//楼层被点赞次数
    private long floorId; //楼层主键
    private List<String> floorImages;//楼层图片
    private String floorText;//楼层文字内容
    private long floorTime;//楼层创建评论时间
    private long replyFloor;//楼层回复楼层id
    private int replyFloorCount;//楼层被回复次数
    private BbsUser replyFloorUserInfo;//楼层 回复 实体
    private BbsUser userInfo;//楼主用户信息
    
    /**
     * The no-argument constructor leaves numbers at 0 and references null until setters run.
     */
    public BbsFloor() {
    }

    @Override
    public String toString() {
        // Text is wrapped in single quotes; the list and the BbsUser values use their own
        // toString, and null prints as null.
        return "BbsFloor{" +
                "floorGetGood=" + floorGetGood +
                ", floorId=" + floorId +
                ", floorImages=" + floorImages +
                ", floorText='" + floorText + '\'' +
                ", floorTime=" + floorTime +
                ", replyFloor=" + replyFloor +
                ", replyFloorCount=" + replyFloorCount +
                ", replyFloorUserInfo=" + replyFloorUserInfo +
                ", userInfo=" + userInfo +
                '}';
    }

    public int getFloorGetGood() {
        return floorGetGood;
    }

    public void setFloorGetGood(int floorGetGood) {
        this.floorGetGood = floorGetGood;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    /**
     * Returns the stored list itself, so changes by the caller affect this floor.
     */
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

    public long getFloorTime() {
        return floorTime;
    }

    public void setFloorTime(long floorTime) {
        this.floorTime = floorTime;
    }

    public long getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(long replyFloor) {
        this.replyFloor = replyFloor;
    }

    public int getReplyFloorCount() {
        return replyFloorCount;
    }

    public void setReplyFloorCount(int replyFloorCount) {
        this.replyFloorCount = replyFloorCount;
    }

    public BbsUser getReplyFloorUserInfo() {
        return replyFloorUserInfo;
    }

    public void setReplyFloorUserInfo(BbsUser replyFloorUserInfo) {
        this.replyFloorUserInfo = replyFloorUserInfo;
    }

    public BbsUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BbsUser userInfo) {
        this.userInfo = userInfo;
    }
}
