/*
 * Serializable data record for a shop's goods plate and its groups, with Lombok @Data accessors.
 */
package com.smart.community.net.entity;

import android.databinding.ObservableBoolean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Plate implements Serializable {

    /**
     * Data-binding flag that starts false and notifies bound views when it changes.
     */
    public ObservableBoolean check = new ObservableBoolean(false);

    private long createAt;

    private String goodsPlateName;

    private Integer goodsPlateSort;

    private List<Group> groups;

    private Long id;

    private Long shopId;

}
