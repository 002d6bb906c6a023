/*
 * Pass application request with an event, goods and a pass time held as a primitive long, using
 * hand-written accessors.
 */
package com.smart.community.net.req;

import com.smart.community.net.base.Req;

public class CreatePassReq extends Req {
    private String applyEvent;
    private String passGoods;
    /**
     * Because this is a primitive long, an unset time reads as 0 rather than null.
     */
    private long passTime;

    @Override
    public String toString() {
        // The label in this text is "Pass", not the class name, and null strings print as "null"
        // inside the quotes.
        return "Pass{" +
                "applyEvent='" + applyEvent + '\'' +
                ", passGoods='" + passGoods + '\'' +
                ", passTime=" + passTime +
                '}';
    }

    public String getApplyEvent() {
        return applyEvent;
    }

    public void setApplyEvent(String applyEvent) {
        this.applyEvent = applyEvent;
    }

    public String getPassGoods() {
        return passGoods;
    }

    public void setPassGoods(String passGoods) {
        this.passGoods = passGoods;
    }

    public long getPassTime() {
        return passTime;
    }

    public void setPassTime(long passTime) {
        this.passTime = passTime;
    }
}
