/*
 * Plain holder for one publication's details: name, subtitle, description, author, language, cover
 * image URL, issue date, slug and a paid flag. Each field is set and read through a matching
 * accessor, with no checks.
 */
package com.ralvotor.app.core;

public class PublicationInfo {
    /**
     * issueDate is kept as raw text; nothing here parses or validates it.
     */
    private String name,language,coverUrl,author,description,issueDate,slug,subtitle;
    /**
     * Primitive, so isPaid returns false for a publication whose flag was never set, with no null
     * state like the boxed flags elsewhere in this package.
     */
    private boolean  paid;

    public String getLanguage() {
        return language;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getSlug() {
        return slug;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
