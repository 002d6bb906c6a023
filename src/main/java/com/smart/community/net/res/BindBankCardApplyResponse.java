/*
 * Serializable result of a bank card bind application; every field is a String, including the card
 * type, and Lombok @Data supplies accessors.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

/**
 * 银行卡绑定申请
 */
@Data
public class BindBankCardApplyResponse implements Serializable {
  private String tranceNum; //返回流水号
  private String bankName; //银行名称
  private String bankCode; //银行代号
  private String cardType; //卡类型
  private String cardTypeLabel; //卡类型说明
  private String cardName; // 卡名称
}
