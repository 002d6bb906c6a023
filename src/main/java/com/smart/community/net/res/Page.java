/*
 * Adds count beside the inherited list; getList returns that field itself, not a copy.
 */
package com.smart.community.net.res;

import java.util.List;

/**
 * entity.Page plus the total count, with getters.
 */
public class Page<T> extends com.smart.community.net.entity.Page<T> {

    public int count;

    public List<T> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}
