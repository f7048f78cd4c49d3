package com.xz.xsd.common.events;

/**
 * A field-less event type; receiving it is the whole message.
 */
public class UserAvatarUpdateEvent {
}
