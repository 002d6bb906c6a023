/*
 * Room search result: a status code and one page of rooms, each carrying room, building, alley and
 * area codes.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.RoomPage;

/**
 *        code : 200
 *         page : {"pageNo":1,"pageSize":10,"totals":3,"list":[{"roomCode":5,"buildingCode":6,"alleyCode":6,"name":"1西","areaCode":6}]}
 */

public class SearchRoomRes {
    public int code;
    public RoomPage page;


}
