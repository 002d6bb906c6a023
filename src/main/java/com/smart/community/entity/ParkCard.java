/*
 * A parking card with plate number, state code and expiry date; Lombok supplies the accessors.
 */
package com.smart.community.entity;

import java.util.Date;

import lombok.Data;

@Data
public class ParkCard {

    private Long id;

    private String carNo;

    private Integer cardState;

    private Date expireDate;
}
