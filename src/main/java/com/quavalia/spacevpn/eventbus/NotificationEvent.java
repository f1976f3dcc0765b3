/*
 * Event carrying one notification string, set only by its constructor.
 */
package com.quavalia.spacevpn.eventbus;

public class NotificationEvent {
    String notification;

    public NotificationEvent(String notification) {
        this.notification = notification;
    }

    public String getNotification() {
        return notification;
    }
}
