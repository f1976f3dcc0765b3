/*
 * Event carrying one region string, fixed at construction, with no setter.
 */
package com.quavalia.spacevpn.eventbus;

public class Ip2RegionEvent {
    String region;

    public Ip2RegionEvent(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
