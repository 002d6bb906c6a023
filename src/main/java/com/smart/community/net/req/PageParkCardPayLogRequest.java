/*
 * Request bean carrying one id on top of AppPageReq; Lombok equality also compares the inherited
 * fields.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.AppPageReq;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PageParkCardPayLogRequest extends AppPageReq {

	private Long id;
}
