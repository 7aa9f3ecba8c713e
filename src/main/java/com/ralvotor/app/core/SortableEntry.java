/*
 * Label/value pair that sorts by its package-visible priority field, highest first. priority
 * starts at 0 and has no setter here, so only same-package code can change it.
 */
package com.ralvotor.app.core;

import java.util.ArrayList;

public class SortableEntry implements Comparable<SortableEntry> {

    private String label;
    private String value;
    int priority = 0;

    public SortableEntry() {
        super();
        new ArrayList<>();

    }


    // Higher priority sorts first
    @Override
    public int compareTo(SortableEntry other) {
        // For example, this.priority 2 and other.priority 5 give 3, so the entry with 5 sorts
        // before the one with 2; equal priorities compare as 0.
        return (other.priority - this.priority);
    }


    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
