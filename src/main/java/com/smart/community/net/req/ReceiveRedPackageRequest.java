package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 领取抵用券红包请求对象
 *
 */
@Data
public class ReceiveRedPackageRequest extends Req {

	/**
	 * 领取的红包id
	 */
	private Long redPackageDetailsId;

}
