/*
 * Serializable bean of extra user data: two lists of estate ids, a nickname, a password status
 * code and a portrait URL. Each field is reached through a plain getter and setter pair.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.List;

public class UserExtInfo implements Serializable {

    private List<Long> activityEstateIdList;
    private List<Long> topicEstateIdList;
    private String nickName;
    /**
     * Being a primitive, this reads 0 until it is set, while the other fields read null.
     */
    private int passwordStatus;
    private String portraitUrl;

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Long> getActivityEstateIdList() {
        return activityEstateIdList;
    }

    /**
     * Keeps the reference passed in; a null argument leaves the field null.
     */
    public void setActivityEstateIdList(List<Long> activityEstateIdList) {
        this.activityEstateIdList = activityEstateIdList;
    }

    public List<Long> getTopicEstateIdList() {
        return topicEstateIdList;
    }

    public void setTopicEstateIdList(List<Long> topicEstateIdList) {
        this.topicEstateIdList = topicEstateIdList;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPasswordStatus() {
        return passwordStatus;
    }

    public void setPasswordStatus(int passwordStatus) {
        this.passwordStatus = passwordStatus;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
