/*
 * Public fields hold a response code, a message, manager and tel values, and a list of Person
 * entries.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.Person;

import java.util.ArrayList;

public class ContactServiceRes {

    public int code;
    public String msg;
    public String manager;
    public String tel;
    public ArrayList<Person> list;

}
