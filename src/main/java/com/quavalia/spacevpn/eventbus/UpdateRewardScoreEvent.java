package com.quavalia.spacevpn.eventbus;

/**
 * 更新剩余积分数
 */
public class UpdateRewardScoreEvent {
}
