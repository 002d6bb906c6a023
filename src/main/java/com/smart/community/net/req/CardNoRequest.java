/*
 * Request body carrying only a bank card number, with accessors generated by Lombok.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class CardNoRequest {
    /**
     * 银行卡号
     */
    private String cardNo;
}
