/*
 * Holds a name and an image string as two public fields.
 */
package com.smart.community.net.entity;

public class Unit {
    public String name;
    public String image;
}
