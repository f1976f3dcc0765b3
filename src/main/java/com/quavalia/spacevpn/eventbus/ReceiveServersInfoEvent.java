package com.quavalia.spacevpn.eventbus;

/**
 * 已经获取服务器列表信息
 */
public class ReceiveServersInfoEvent {
}
