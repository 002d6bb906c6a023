/*
 * Read-only contract exposing two string identifiers: one for a business order and one for a
 * business user.
 */
package com.smart.community.net.itf;

public interface PayInfoItf {
    String getUniqueBizOrderNo();
    
    String getUniqueBizUserId();
}
