/*
 * Field holder for one message; the Integer id, status and type may be null.
 */
package com.smart.community.net.entity;

public class MessageDetail {

    public String content;
    public String createDate;
    public String estateName;
    public Integer id;
    public Integer status;
    public String title;
    public Integer type;
}
