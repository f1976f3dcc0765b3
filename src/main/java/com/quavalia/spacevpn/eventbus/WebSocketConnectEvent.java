/*
 * Event carrying two Strings, userId and keyManagerNum, set together by the constructor and each
 * replaceable through its setter. Neither value is checked, so both may be null or empty.
 */
package com.quavalia.spacevpn.eventbus;

/**
 * WebSocket连接事件
 */
public class WebSocketConnectEvent {
    private String userId;
    private String keyManagerNum;

    public WebSocketConnectEvent(String userId, String keyManagerNum) {
        this.userId = userId;
        this.keyManagerNum = keyManagerNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKeyManagerNum() {
        return keyManagerNum;
    }

    public void setKeyManagerNum(String keyManagerNum) {
        this.keyManagerNum = keyManagerNum;
    }

    /**
     * Wraps both values in single quotes, so a null prints as 'null' and an empty string as ''.
     */
    @Override
    public String toString() {
        return "WebSocketConnectEvent{" +
                "userId='" + userId + '\'' +
                ", keyManagerNum='" + keyManagerNum + '\'' +
                '}';
    }
}
