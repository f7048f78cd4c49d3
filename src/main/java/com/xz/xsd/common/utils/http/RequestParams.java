package com.xz.xsd.common.utils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request. Values are sent as String.valueOf(value); null values are left out;
 * File and ArrayList<File> values are file parts of an upload.
 */
public class RequestParams {
    final Map<String, Object> params;

    public RequestParams(Map<String, Object> params) {
        // The copy keeps the given map's iteration order and is not affected by later changes to
        // the caller's map.
        this.params = new LinkedHashMap<>(params);
    }
}
