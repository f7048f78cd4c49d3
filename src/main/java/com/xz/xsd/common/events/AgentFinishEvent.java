/*
 * A field-less event type; an instance carries no data beyond its type.
 */
package com.xz.xsd.common.events;

public class AgentFinishEvent {
}
