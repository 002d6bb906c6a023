package com.smart.community.net.entity;

public class City {
    public String city; //城市名称
    public Integer cityCode; //城市编码
    /**
     * Split on commas to get each district; CityExist keeps them as a list.
     */
    public String areas;//城市所有的区  （逗号分隔）

}
