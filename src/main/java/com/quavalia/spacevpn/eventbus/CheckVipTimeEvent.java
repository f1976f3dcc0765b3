/*
 * Event carrying a single long remain_hours value, which can be read and replaced after
 * construction.
 */
package com.quavalia.spacevpn.eventbus;

public class CheckVipTimeEvent {
    private long remain_hours;

    public CheckVipTimeEvent(long remain_hours) {
        this.remain_hours = remain_hours;
    }

    public long getRemain_hours() {
        return remain_hours;
    }

    public void setRemain_hours(long remain_hours) {
        this.remain_hours = remain_hours;
    }
}
