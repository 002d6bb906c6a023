/*
 * Holds a mobile number and a password as two public mutable strings.
 */
package com.smart.community.net.entity;

public class LoginForm {

    public String mobile;
    public String password;
}
