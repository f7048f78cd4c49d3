/*
 * Event holding a service name and its price, both as plain strings.
 */
package com.xz.xsd.common.events;

public class BeStarServiceEvent {
    public String name;
    public String price;
}
