/*
 * Asks for the unpaid property fee bill summary of one household, given by houseHoldId.
 */
package com.smart.community.net.req;

import lombok.Data;

@Data
public class AppUnpaidPropertyFeeBillSummaryRequest {
    private Long houseHoldId;
}
