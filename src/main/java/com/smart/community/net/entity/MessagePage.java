/*
 * Same paging envelope as the listing page, but its list holds MessageItem entries from the UI
 * entity package.
 */
package com.smart.community.net.entity;

import com.smart.community.ui.entity.MessageItem;

import java.util.List;

public class MessagePage {

    public Integer totalCount;
    public Integer pageSize;
    public Integer totalPage;
    public Integer currPage;
    public List<MessageItem> list;
}
