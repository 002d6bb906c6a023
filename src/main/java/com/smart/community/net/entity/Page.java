/*
 * Generic page holder with a page number, a limit and one page of T items.
 */
package com.smart.community.net.entity;

import java.util.List;

public class Page<T> {

    public int page;
    public int limit;
    public List<T> list;

    @Override
    public String toString() {
        // A null list is printed as the text null through string concatenation.
        return "Page{" +
                "page=" + page +
                ", limit=" + limit +
                ", list=" + list +
                '}';
    }
}
