/*
 * Holds sortLetters, which Gson, when it honours @Expose, neither writes nor reads.
 */
package com.smart.community.net.entity;

import com.google.gson.annotations.Expose;

public class PinyinCompare {

    @Expose(serialize = false, deserialize = false)
    public String sortLetters;
}
