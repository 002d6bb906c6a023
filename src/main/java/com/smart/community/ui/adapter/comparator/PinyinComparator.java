/*
 * Sorts entries by their sortLetters string: "#" goes ahead of all other values, "@" goes after
 * them, and the rest use natural String order. Entries with no value come before those that have
 * one.
 */
package com.smart.community.ui.adapter.comparator;

import com.smart.community.net.entity.PinyinCompare;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PinyinCompare> {

    @Override
    public int compare(PinyinCompare o1, PinyinCompare o2) {
        if ((o1 == null && o2 == null) ||
                (o1 != null && o1.sortLetters == null && o2 != null && o2.sortLetters == null)) {
            return 0;
        } else if ((o1 != null && o1.sortLetters != null)) {
            if (o2 != null && o2.sortLetters != null) {
                if (o1.sortLetters.equals(o2.sortLetters)) {
                    return 0;
                } else if (o1.sortLetters.equals("@")
                        || o2.sortLetters.equals("#")) {
                    return 1;
                } else if (o1.sortLetters.equals("#")
                        || o2.sortLetters.equals("@")) {
                    return -1;
                } else {
                    return o1.sortLetters.compareTo(o2.sortLetters);
                }
            } else return 1;
        } else {
            return -1;
        }


    }
}
