/*
 * Bare holder of three public strings, read and written directly, with no accessors.
 */
package com.smart.community.net.entity;

public class Person {
    public String mobile;
    public String title;
    public String nickname;
}
