package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Data;

/**
 * 特意为便民缴费查询提供的请求对象.
 *
 */
@Data
public class QuerySpecialOfferPageRequest extends AppPageReq {

	/**
	 * 必传参数
	 * 根据小区查询
	 */
	private Long estateId;
}
