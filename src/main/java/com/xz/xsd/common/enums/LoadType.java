package com.xz.xsd.common.enums;

/**
 * Which list a LoadDataEvent asks its subscribers to reload.
 */
public enum LoadType {
    /**
     * Declaration order fixes ordinal() and values(); keep it if anything stores ordinals.
     */
    COLLECT_LIST,
    CART_LIST
}
