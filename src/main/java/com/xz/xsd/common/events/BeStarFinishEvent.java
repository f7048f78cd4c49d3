package com.xz.xsd.common.events;

/**
 * 艺人认证完成
 */
public class BeStarFinishEvent {
}
