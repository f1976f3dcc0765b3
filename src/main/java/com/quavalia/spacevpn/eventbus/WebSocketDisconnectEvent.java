package com.quavalia.spacevpn.eventbus;

/**
 * WebSocket断开连接事件
 */
public class WebSocketDisconnectEvent {
}
