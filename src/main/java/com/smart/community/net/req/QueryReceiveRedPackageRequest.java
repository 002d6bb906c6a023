package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 查询领取红包请求
 *
 */
@Data
public class QueryReceiveRedPackageRequest extends Req {

	/**
	 * 投放列表返回的订单号
	 */
	private String orderNo;

}
