package com.xz.xsd.common.constants;

public class URLConstant {
    /**
     * Root of the API and the web pages, without a trailing slash. It comes from the Java system
     * property xsd.url.prefix; the default is the backend stand-in on this machine.
     */
    public static String getUrlPrefix() {
        // The property is read on every call, so a later change takes effect immediately.
        return System.getProperty("xsd.url.prefix", "http://127.0.0.1:8866");
    }
}
