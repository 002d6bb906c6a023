/*
 * boardId and estateId are primitives, so an unset board or estate reads as 0.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

import java.util.List;

import lombok.Data;

/**
 * 发帖
 */
@Data
public class PostReq extends Req {
    private long boardId;
    private int estateId;
    private String postName;
    private String postText;
    private List<String> postImages;
}
