/*
 * Declares an empty class that has no fields or methods.
 */
package com.smart.community.ui.entity;

public class HouseInfo {
}
