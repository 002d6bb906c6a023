/*
 * Serializable pair of a count and a price, accessors generated by Lombok.
 */
package com.smart.community.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SpecialPriceItem implements Serializable {

    private Integer num;

    private Integer price;

}
