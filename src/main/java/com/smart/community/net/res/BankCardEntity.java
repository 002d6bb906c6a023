/*
 * Bank card record as a plain Lombok @Data bean with no behaviour of its own; unlike the response
 * classes here, it does not implement Serializable.
 */
package com.smart.community.net.res;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class BankCardEntity {
  private String userId;
  private String bizUserId;
  private String bankCardNo;
  private String bankName;
  private String bindTime;
  private String agreementNo;
  private Integer cardType;
  private Integer bindState;
  private String phone;
  private Integer bindMethod;
  private Integer bankCardPro;
  private String bankCityNo;
  private String branchBankName;
  private String unionBank;
  private String province;
  private String city;
  private Date createTime;
  private Date updateTime;
  private Integer cardDiscountFlag;
  /**
   * BigDecimal keeps the discount as an exact decimal value.
   */
  private BigDecimal cardDiscount;
}
