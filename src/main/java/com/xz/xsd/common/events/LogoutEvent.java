package com.xz.xsd.common.events;

/**
 * 登出事件
 */
public class LogoutEvent {
}
