package com.quavalia.spacevpn.eventbus;

/**
 * Token失效事件
 */
public class TokenInvalidationEvent {
}
