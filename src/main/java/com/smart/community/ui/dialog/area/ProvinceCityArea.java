/*
 * One province, city or district, with its id, short name and comma-joined full path; Lombok
 * generates the accessors and constructor.
 */
package com.smart.community.ui.dialog.area;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 省/市/区. mergerName is the full path, e.g. "中国,广东省,深圳市".
 */
@Data
@AllArgsConstructor
public class ProvinceCityArea {
    private Integer id;
    private String name;
    private String mergerName;
}
