/*
 * Pairs a value with a checked flag for selectable lists, and supplies a ready-made list of house
 * facility labels, each wrapped and unchecked.
 */
package com.smart.community.ui.entity;

import java.util.ArrayList;
import java.util.List;

public class CheckedData<T> {
    private static String[] facilities = {"宽带", "床", "衣柜", "沙发", "电视", "空调", "洗衣机", "冰箱", "暖气", "热水器", "独卫", "阳台", "桌椅", "微波炉", "燃气罩", "油烟机"};

    public T data;
    public boolean checked;

    /**
     * Builds a new list on every call, with one unchecked item per label in array order, so
     * callers can toggle flags without affecting other lists.
     */
    public static List<CheckedData<String>> getHouseFacilities() {
        List<CheckedData<String>> list = new ArrayList<>();
        for (int i = 0; i < facilities.length; i++) {
            CheckedData data = new CheckedData();
            data.data = facilities[i];
            data.checked = false;
            list.add(data);
        }
        return list;
    }

    @Override
    public String toString() {
        return "CheckedData{" +
                "data=" + data +
                ", checked=" + checked +
                '}';
    }
}
