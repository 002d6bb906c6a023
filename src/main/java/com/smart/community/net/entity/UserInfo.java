/*
 * Serializable profile holder made only of public fields. money, propertyAmount and sex are boxed
 * Integers, so each can be null when not supplied.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String carNo;
    public String portraitUrl; //登陆用户头像
    public String headPic; //登陆用户头像/微信头像
    public String mobile;
    public Integer money;
    public String signature;
    public String birthday;
    public String createTime;
    public String openid;
    public Integer propertyAmount;
    public String nickname;//用户昵称
    public String username;//登陆用户名
    public Integer sex;
    public String constellation;
    public String wxNickname;
}
