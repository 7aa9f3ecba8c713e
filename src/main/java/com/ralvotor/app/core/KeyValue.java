/*
 * Mutable pair of a string key and string value, both null until set.
 */
package com.ralvotor.app.core;

public class KeyValue {
    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
