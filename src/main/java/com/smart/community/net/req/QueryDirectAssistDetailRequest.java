/*
 * Lombok bean that adds an activity id to the inherited AppPageReq request fields.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Data;

/**
 * <p>我的助力<p/>
 *
 */
@Data
public class QueryDirectAssistDetailRequest extends AppPageReq {
	private Long activityId;
}
