/*
 * Integer ids for data-binding variables; DataBinderMapperImpl maps these same numbers back to
 * their names.
 */
package com.smart.community;

public class BR {
  public static final int _all = 0;

  public static final int itemEventHandler = 1;

  public static final int model = 2;

  public static final int viewHolder = 3;
}
