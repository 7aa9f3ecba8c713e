/*
 * Serializable holder of three independent Strings, a key, a label and a value, each null until
 * its setter runs. serialVersionUID is fixed at 1 rather than computed from the class shape.
 */
package com.ralvotor.app.core;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label, value,key;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHint(String hint) {
    }

    public void setTooltip(String tooltip) {
    }

    public void setIcon(String icon) {
    }
}
