/*
 * Public-field holder for one repair request as listed: submitter, contact, position, images,
 * status, type, reply and content.
 */
package com.smart.community.net.entity;

import java.util.ArrayList;

public class Repair {
    public Integer id;
    public String customer;
    public String mobile;
    public String position;
    public ArrayList<String> images;
    public Integer status;
    public Integer type;
    public String createTime;
    public String reply;
    public String content;
}
