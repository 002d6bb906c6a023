/*
 * postId is a primitive long, so it reads 0 until it is set.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import lombok.Data;

/**
 * 举报帖子
 */
@Data
public class ReportPostReq extends Req {
    private long postId;
    private String reportType;
    private String reportText;
}
