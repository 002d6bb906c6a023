/*
 * Deprecated Lombok data holder for an agreement application: an estate id plus account, card,
 * identity and mobile fields, all strings except the id.
 */
package com.smart.community.net.req;

import lombok.Data;

@Deprecated
@Data
public class AgreeApplyRequest {
    private Long estateID;

    private String acctname;

    private String acctno;

    private String accttype;

    private String cvv2;

    private String idno;

    private String idtype;

    // 手机号码
    private String mobile;

    private String validdate;
}
