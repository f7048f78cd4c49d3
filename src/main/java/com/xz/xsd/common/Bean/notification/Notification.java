/*
 * Six independent strings, a prefix and a tail for each of three lines. Nothing here joins a
 * prefix to its tail or requires both parts to be set.
 */
package com.xz.xsd.common.Bean.notification;

/**
 * A notification of three lines, each a prefix and a tail.
 */
public class Notification {
    /**
     * Each part stays null until set, so rendering code that concatenates them would print the
     * text null.
     */
    private String line1Prefix;
    private String line1Tail;
    private String line2Prefix;
    private String line2Tail;
    private String line3Prefix;
    private String line3Tail;

    public String getLine1Prefix() {
        return line1Prefix;
    }

    public void setLine1Prefix(String line1Prefix) {
        this.line1Prefix = line1Prefix;
    }

    public String getLine1Tail() {
        return line1Tail;
    }

    public void setLine1Tail(String line1Tail) {
        this.line1Tail = line1Tail;
    }

    public String getLine2Prefix() {
        return line2Prefix;
    }

    public void setLine2Prefix(String line2Prefix) {
        this.line2Prefix = line2Prefix;
    }

    public String getLine2Tail() {
        return line2Tail;
    }

    public void setLine2Tail(String line2Tail) {
        this.line2Tail = line2Tail;
    }

    public String getLine3Prefix() {
        return line3Prefix;
    }

    public void setLine3Prefix(String line3Prefix) {
        this.line3Prefix = line3Prefix;
    }

    public String getLine3Tail() {
        return line3Tail;
    }

    public void setLine3Tail(String line3Tail) {
        this.line3Tail = line3Tail;
    }
}
