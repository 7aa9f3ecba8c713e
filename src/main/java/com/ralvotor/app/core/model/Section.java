/*
 * Serializable description of one section: identity, label, order, type, link, title, description,
 * a flag and a list of Attribute children. Title and description pass through
 * RwHelper.reformatDate on the way in. Every other field is stored as given and returned
 * unchanged, with the children list shared by reference.
 */
package com.ralvotor.app.core.model;

import app.account.RwHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String label;
    /**
     * Primitive int, so an order that was never set reads as 0.
     */
    private int order;
    private String type;
    private String url;
    private String title;
    private String description;
    /**
     * Boxed Boolean, so it stays null until setFlag is called, and unboxing an unset flag throws
     * NullPointerException.
     */
    private Boolean flag;

    private ArrayList<Attribute> children;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getFlag() {
        return flag;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Attribute> getChildren() {
        return children;
    }

    public int getOrder() {
        return order;
    }

    public void setTitle(String title) {
        // The reformatted result is what getTitle later returns, not the raw input.
        this.title = RwHelper.reformatDate(title);
    }

    public void setDescription(String description) {
        // Same treatment as the title; the raw description is not kept anywhere.
        this.description = RwHelper.reformatDate(description);
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChildren(ArrayList<Attribute> children) {
        this.children = children;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
