package com.smart.community.net.entity;

import java.io.Serializable;

/**
 * 周边app
 */
public class Appconfig implements Serializable {
    public String pic;  //图片
    public String title; //标题
    public String subTitle;//子标题

    public int position;//定位

    public int defaultIcon;
    public String subPic; //右上角图片
    /**
     * url is an Android route when type is 1, a web address when 2.
     */
    public String url; //安卓路由 安卓对应activity
    public int type; //跳转形式  1 内部路由 （需要判断是否登录）  2 web浏览器 直接打开
    public String extra;//json 参数
}
