/*
 * Lombok @Data entry pairing a sharer's portrait URL and name with the amount they earned.
 */
package com.smart.community.net.res;

import lombok.Data;

@Data
public class SharePortraitList {
    private String portraitUrl;
    private String userName;
    private Integer earnHowMuch;
}
