package com.xz.xsd.common.enums;

/**
 * Order list tabs; each list screen maps its tab to the payStatus filter it sends.
 */
public enum OrderState {
    /**
     * Declaration order fixes ordinal() and values(); keep it if anything stores ordinals.
     */
    ALL,
    PAYING,
    PRODUCING,
    COMPLETE
}
