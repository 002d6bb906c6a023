/*
 * Message query with a type, a page and limit given as strings, and a boxed user id.
 */
package com.smart.community.net.req;

public class MessageReq {
    public String type;
    public String limit;
    public String page;
    public Integer userId;

}
