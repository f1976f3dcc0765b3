package com.quavalia.spacevpn.eventbus;

/**
 * 请求设备成功
 */
public class RequestDeviceSuccessEvent {
}
