/*
 * Lombok data holder pairing a month count and a BigDecimal total with a list of Long ids.
 */
package com.smart.community.net.res;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class AppUnpaidPropertyFeeBillSummaryResponse {

    private Integer totalMonths;

    private BigDecimal totalAmt;

    private List<Long> billIdList;
}
