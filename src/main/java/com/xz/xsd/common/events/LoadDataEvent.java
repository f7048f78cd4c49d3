/*
 * Event carrying a single LoadType value and no other data.
 */
package com.xz.xsd.common.events;

import com.xz.xsd.common.enums.LoadType;

public class LoadDataEvent {
    public LoadType loadType;
}
