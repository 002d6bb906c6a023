/*
 * Pairs an int picture value with a title, both set once in the constructor.
 */
package com.smart.community.ui.entity;

public class PicTextItem {
    public int pic;
    public String title;

    public PicTextItem(int pic, String title) {
        this.pic = pic;
        this.title = title;
    }
}
