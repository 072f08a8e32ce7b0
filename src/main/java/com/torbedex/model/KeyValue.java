/*
 * A plain holder of two strings with getters and setters; both start as null, and nothing checks
 * what is set.
 */
package com.torbedex.model;

/**
 * A pair of strings.
 */
public class KeyValue {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
