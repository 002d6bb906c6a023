/*
 * Serializable Lombok bean for a prepay order: card number, code, order number and its type, pay
 * password and pay type.
 */
package com.smart.community.net.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class PrepayOrderReq implements Serializable {

	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 验证码
	 */
	private String code;
	/**
	 * 订单单号
	 */
	private String orderNo;
	/**
	 * 单号
	 */
	private Integer orderNoType;
	/**
	 * 密码
	 */
	private String payPassword;
	/**
	 * 支付类型
	 */
	private Integer payType;

}
