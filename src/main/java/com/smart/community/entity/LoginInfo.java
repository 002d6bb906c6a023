/*
 * Holds the phone, token and hash of a login, and can be written with Java serialisation.
 */
package com.smart.community.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    public String phone;
    public String token;
    public String hash;
}
