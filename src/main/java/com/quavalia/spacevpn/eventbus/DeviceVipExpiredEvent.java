package com.quavalia.spacevpn.eventbus;

/**
 * 设备VIP过期事件
 */
public class DeviceVipExpiredEvent {
}
