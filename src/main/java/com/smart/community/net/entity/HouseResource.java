/*
 * Mutable public-field record of one housing listing, covering location, price, layout, building
 * details and contacts. Most strings and counts start as empty text or zero, so they read as
 * non-null; ids, status, pay, coordinates and several other fields start null.
 */
package com.smart.community.net.entity;

import java.util.ArrayList;

public class HouseResource {
    public Integer id;
    public Integer status;
    public String title="";
    /**
     * These fields are boxed but preset to zero, so unboxing them does not throw until something
     * assigns null.
     */
    public Integer type = 0;
    public Integer pay;
    public String province = "";
    public String city = "";
    public String cityCode = "";
    public String area = "";
    public String areaCode = "";
    public String address = "";
    /**
     * lat and lng are held as text, not numbers, and have no default, so they may be null.
     */
    public String lat;
    public String lng;
    public Long sellPrice = 0L;
    public String feature = "";
    /**
     * Image references are held as one String, not as a list.
     */
    public String images = "";
    public String position = "";
    /**
     * Has no default, so this list is null until assigned.
     */
    public ArrayList<Integer> selectEstateIds;
    public String provinceCode;
    public Integer roomId;
    public Integer estateDeveloperId;
    public Integer orderNum;
    public String createTime;
    public Integer singlePrice = 0;
    public String greeningRate;//绿化率
    public Integer acreage = 0;
    public Integer unitCounts = 0;
    public Integer bedroomCounts = 0;
    public Integer hallCounts = 0;
    public Integer toiletCounts = 0;
    public Integer stairsType = 0;
    public Integer floor = 0;
    public Integer totalFloor = 0;
    public String buildingHead = "";
    public String decor = "";
    public String builtYear = "";
    public String description = "";
    public String houseFacility = "";//室内配套
    public String surroundingFacility = "";//小区配套
    public String trafficRoute = "";
    public String mobiles = "";
    public Integer deposit = 0;
    /**
     * Unlike the other counts and types, liveType has no default and may be null.
     */
    public Integer liveType;

    public String checkInDes = "";//入住时间
    public String openDate = "";//开盘时间
    public String completionDate = "";//竣工时间
    public String salesOffice = "";//售楼处地址
    public String propertyType = "";//物业类型
    public String buildingCategory = "";//建筑类别
    public String householdNumber = "";//总户数
    public String plotRatio = "";//容积率
    public String parkingSpace = "";//停车位
    public String periodInt = "";//产权年限
    public String developer = "";
    public String preSaleLicense = "";
    public String propertyCompany = "";
    public String propertyFee = "";
    public String mainUnit = "";
    public String coord = "";
    public String estateName = "";
}
