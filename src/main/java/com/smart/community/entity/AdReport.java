/*
 * Counts how often one ad was shown and clicked; it is Serializable so that AdReports can be
 * serialised with it inside.
 */
package com.smart.community.entity;

import java.io.Serializable;

public class AdReport implements Serializable {

    public Integer id;
    public int showTimes;
    public int clickTimes;

    public AdReport(Integer id, int showTimes, int clickTimes) {
        this.id = id;
        this.showTimes = showTimes;
        this.clickTimes = clickTimes;
    }
}
