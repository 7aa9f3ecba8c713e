/*
 * Serializable holder for one attribute's value, category, name, key and raw JSON data, set and
 * read through plain accessors. Only setValue transforms its input, running it through
 * RwHelper.reformatDate before it is kept.
 */
package com.ralvotor.app.core.model;

import app.account.RwHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Attribute implements Serializable {
    private static final long serialVersionUID = 1L;
    private String value;
    private JSONObject data;

    private String category;

    private String name;
    private String key;

    public JSONObject getData() {
        return data;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Stores the caller's JSONObject reference, so later changes to that object show through
     * getData.
     */
    public void setData(JSONObject jsonObj) {
        this.data = jsonObj;
    }

    public void setValue(String value) {
        // A null value throws NullPointerException at toString before reformatting is reached.
        this.value = RwHelper.reformatDate(value.toString());
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAlias(String string) {}

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String string) {}

}
