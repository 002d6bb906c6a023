/*
 * Request body that names one property daily record by its id; Lombok generates the accessors.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

@Data
public class AppPropertyDailyRecordDetailRequest extends Req {
    private Long id;
}
