package com.cyveto.coplay.event;

/**
 * 点击头像的事件
 */
public final class AvatarClickEvent {
}
