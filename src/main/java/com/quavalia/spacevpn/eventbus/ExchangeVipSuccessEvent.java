package com.quavalia.spacevpn.eventbus;

/**
 * 兑换 VIP 成功
 */
public class ExchangeVipSuccessEvent {
}
