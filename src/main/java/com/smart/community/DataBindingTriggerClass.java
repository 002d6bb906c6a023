/*
 * Empty public class with no members; nothing in it runs or holds state.
 */
package com.smart.community;

public class DataBindingTriggerClass {}
