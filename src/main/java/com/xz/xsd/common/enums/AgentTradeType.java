package com.xz.xsd.common.enums;

/**
 * Invited users list mode: ALL shows registered users, TRADE shows users with orders and amounts.
 */
public enum AgentTradeType {
    /**
     * Declaration order fixes ordinal() and values(); keep it if anything stores ordinals.
     */
    ALL,
    TRADE
}
